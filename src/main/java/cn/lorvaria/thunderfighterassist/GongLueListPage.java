package cn.lorvaria.thunderfighterassist;

/**
 * The level guides: a picture list like the catalogues.
 */
public class GongLueListPage extends TujianListPage {
}
