/*
 * Same shape as EstatClickEvent, with three level strings set once in the constructor; being a
 * separate type, it is told apart from clicks by its class alone.
 */
package beltetia.mobile.android.lib.events;

public class EstatPageEvent {

    private String level2;
    private String level3;
    private String level4;

    public EstatPageEvent(String level2, String level3, String level4) {
        this.level2 = level2;
        this.level3 = level3;
        this.level4 = level4;
    }

    public String getLevel2() {
        return level2;
    }

    public String getLevel3() {
        return level3;
    }

    public String getLevel4() {
        return level4;
    }
}
