package nordara.gui;

import java.awt.Component;
import java.awt.Graphics;

public class ZapperTableCellComponent extends Component {

    /**
     * Draws nothing, so cells rendered with this component stay blank.
     */
    @Override
    public void paint(Graphics g) {
    }

}
