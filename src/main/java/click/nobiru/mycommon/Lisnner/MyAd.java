package click.nobiru.mycommon.Lisnner;

/**
 * Ad services that MyAdThead can show, by index.
 */
public interface MyAd {
    int SELECT_ADMOB = 0;
}
