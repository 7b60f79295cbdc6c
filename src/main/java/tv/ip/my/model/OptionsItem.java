package tv.ip.my.model;

/** One entry of the options list: its label, its icon resource and the option id it stands for. */
public class OptionsItem {
    private final String name;
    private final int icon;
    private final int optionId;

    public OptionsItem(String name, int icon, int optionId) {
        this.name = name;
        this.icon = icon;
        this.optionId = optionId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getOptionId() {
        return optionId;
    }
}
