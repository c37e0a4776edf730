// Library-only parts of src/main/java/com/socdm/adgeneration/DialogClickListener.java,
// moved here unchanged, out of the build. A shrinker had merged them into that app class,
// whose app branches stay there.


// from onClick, switch (this.mode): case 0, before default
            case 0:
                ((AdWebViewClient) this.target).onDialogConfirmed((String) this.payload);
                return;
