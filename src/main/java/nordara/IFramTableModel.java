package nordara;

import java.awt.Color;

/**
 *
 * Interface pro model tab, v kterych jsou barveny bunky, jez se lisi na fram a eprom, nebo podle sloupecku
 */
public interface IFramTableModel {

    /*
     * vraci barvu textu pozadovane bunky podle sloupce
     */
    public Color getCellForeColor(int rowIndex, int columnIndex);
}
