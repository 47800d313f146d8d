package fenrelia.icongenerator.config;

/**
 * Stand-in for the launcher's icon settings, which no registry serves. The launcher hands one in;
 * the theme reads only the layout (1: squared plate, any other value: round).
 */
public abstract class AbstractConfig {

    public abstract int getLayout();
}
