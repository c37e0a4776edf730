/*
 * Holds int arrays of attribute ids as static constants on a class that cannot be instantiated
 * directly. Every array lists its values in strictly ascending order with no repeats, and several
 * ids appear in more than one array. A lookup made with one of these arrays returns values indexed
 * by position, so inserting or removing an entry shifts every later index.
 */
package app.styleable;

/**
 * Attribute id arrays used for styled attribute lookups.
 */
public abstract class StyleableIds {

    /**
     * Twenty-nine ids; for example ActionBar[0] is 2130903089, so its value is read at index 0.
     * Keep the ascending order when editing, because obtainStyledAttributes expects its ids array
     * to be sorted.
     */
    public static final int[] ActionBar = {
            2130903089, 2130903091, 2130903092, 2130903131, 2130903132, 2130903133, 2130903134,
            2130903135, 2130903136, 2130903139, 2130903144, 2130903145, 2130903156, 2130903189,
            2130903190, 2130903191, 2130903192, 2130903193, 2130903200, 2130903203, 2130903227,
            2130903234, 2130903246, 2130903250, 2130903251, 2130903283, 2130903286, 2130903313,
            2130903322
    };
    /**
     * A single id, which is also the first entry of ListPopupWindow.
     */
    public static final int[] ActivityChooserView = {
            16842931
    };
    /**
     * A single id, so its only index is 0.
     */
    public static final int[] AlertDialog = {
            16843071
    };
    /**
     * Six ids, five of them shared with ActionBar; only 2130903114 is not.
     */
    public static final int[] AppBarLayoutStates = {
            2130903089, 2130903091, 2130903114, 2130903189, 2130903286, 2130903322
    };
    public static final int[] AppCompatTextView = {
            2130903157, 2130903201
    };
    /**
     * Eight ids; the first also appears as the second entry of TabItem.
     */
    public static final int[] ButtonBarLayout = {
            16842994, 2130903103, 2130903104, 2130903218, 2130903219, 2130903231, 2130903272,
            2130903273
    };
    public static final int[] CardView = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * The second id here is also the first id of CoordinatorLayout.
     */
    public static final int[] CompoundButton = {
            16842960, 16843161
    };
    public static final int[] CoordinatorLayout = {
            16843161, 16843849, 16843850, 16843851
    };
    public static final int[] CoordinatorLayout_LayoutParams = {
            16843033, 2130903278, 2130903311, 2130903312
    };
    public static final int[] DrawerArrowToggle = {
            16843074, 2130903308, 2130903309, 2130903310
    };
    /**
     * Seven ids; the first is also the first entry of FloatingActionsMenu.
     */
    public static final int[] FloatingActionButton = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Eleven ids; the last two are also the last two entries of SeekBarPreference.
     */
    public static final int[] FloatingActionsMenu = {
            16842804, 2130903084, 2130903085, 2130903086, 2130903087, 2130903088, 2130903174,
            2130903176, 2130903207, 2130903215, 2130903292
    };
    /**
     * With 121 ids this is the longest array here, so its positional indexes are the most affected
     * by any insertion or removal.
     */
    public static final int[] FrameLayout = {
            16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044,
            2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051,
            2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059,
            2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066,
            2130903067, 2130903068, 2130903069, 2130903070, 2130903073, 2130903074, 2130903075,
            2130903076, 2130903077, 2130903083, 2130903096, 2130903097, 2130903098, 2130903099,
            2130903100, 2130903101, 2130903106, 2130903107, 2130903110, 2130903111, 2130903118,
            2130903119, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124, 2130903125,
            2130903126, 2130903128, 2130903137, 2130903141, 2130903142, 2130903143, 2130903146,
            2130903148, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903191,
            2130903199, 2130903216, 2130903217, 2130903220, 2130903221, 2130903222, 2130903223,
            2130903224, 2130903225, 2130903226, 2130903242, 2130903243, 2130903244, 2130903245,
            2130903247, 2130903255, 2130903256, 2130903257, 2130903258, 2130903263, 2130903265,
            2130903266, 2130903267, 2130903275, 2130903276, 2130903290, 2130903293, 2130903294,
            2130903295, 2130903296, 2130903297, 2130903298, 2130903299, 2130903300, 2130903301,
            2130903302, 2130903323, 2130903324, 2130903325, 2130903326, 2130903332, 2130903334,
            2130903335, 2130903336, 2130903337, 2130903338, 2130903339, 2130903340, 2130903341,
            2130903342, 2130903343
    };
    public static final int[] GradientColor = {
            2130903078
    };
    public static final int[] GradientColorItem = {
            16843015, 2130903108, 2130903109
    };
    /**
     * Nine ids; the first is also the first entry of Spinner.
     */
    public static final int[] LinearLayoutCompat = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903145, 2130903147, 2130903230,
            2130903270
    };
    /**
     * Four ids, starting with the single id held in ActivityChooserView.
     */
    public static final int[] ListPopupWindow = {
            16842931, 16842996, 16842997, 16843137
    };
    public static final int[] MenuGroup = {
            16843436, 16843437
    };
    /**
     * Six ids; all but 16843232 reappear in MenuItemPickerView.
     */
    public static final int[] MenuItem = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * Twenty-three ids, with the 1684 values first and the 2130903 values after them, as the
     * ascending order requires.
     */
    public static final int[] MenuItemPickerView = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903072,
            2130903080, 2130903130, 2130903194, 2130903195, 2130903236, 2130903269, 2130903327
    };
    /**
     * Nine ids; the first is also the second entry of FrameLayout.
     */
    public static final int[] MenuView = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903248,
            2130903281
    };
    /**
     * Three ids; the first is also the second entry of ProgressBar.
     */
    public static final int[] NavigationPickerView = {
            16843126, 16843465, 2130903237
    };
    public static final int[] ParallaxToolbar_Layout = {
            2130903238, 2130903241
    };
    public static final int[] PickerView = {
            16842970, 16843039, 16843296, 16843364, 2130903113, 2130903129, 2130903140,
            2130903188, 2130903196, 2130903208, 2130903252, 2130903253, 2130903261, 2130903262,
            2130903282, 2130903287, 2130903333
    };
    /**
     * Five ids; the last is shared with ActionBar and Spinner.
     */
    public static final int[] ProgressBar = {
            16842930, 16843126, 16843131, 16843362, 2130903246
    };
    public static final int[] RadioGroup = {
            16843044, 16843045, 16843074, 2130903271, 2130903277, 2130903288, 2130903289,
            2130903291, 2130903305, 2130903306, 2130903307, 2130903328, 2130903329, 2130903330
    };
    public static final int[] SeekBarPreference = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 2130903176, 2130903292
    };
    /**
     * Twenty-nine ids, ten of which also appear in ActionBar.
     */
    public static final int[] Spinner = {
            16842927, 16843072, 2130903102, 2130903115, 2130903116, 2130903131, 2130903132,
            2130903133, 2130903134, 2130903135, 2130903136, 2130903227, 2130903228, 2130903229,
            2130903232, 2130903233, 2130903246, 2130903283, 2130903284, 2130903285, 2130903313,
            2130903314, 2130903315, 2130903316, 2130903317, 2130903318, 2130903319, 2130903320,
            2130903321
    };
    public static final int[] SwitchCompat = {
            16842752, 16842970, 2130903239, 2130903240, 2130903303
    };
    public static final int[] SwitchCompatTextAppearance = {
            16842964, 2130903093, 2130903094
    };
    /**
     * Three ids; the first is shared with CompoundButton, MenuItem and MenuItemPickerView.
     */
    public static final int[] TabItem = {
            16842960, 16842994, 16842995
    };

}
