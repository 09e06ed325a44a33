package nordara.gui;

public class ZapperTextDocument {

}
