package nordara.framReader;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nordara.FrequencyCheckResults;
import nordara.FrequencyFormCheck;
import nordara.IFramTableModel;
import nordara.languages.Languages;
import nordara.packets.PacketCmdWriteFRAM;
import nordara.packets.PacketReqReadFRAM;

/**
 * Trieda uchovava polozky ramca.
 */
@SuppressWarnings("serial")
public class FramTableModel extends AbstractTableModel implements IFramTableModel
{
	/**
	 * Konstanty, definujuce farbu textu bunky: predvolena a chybova.
	 */
	private final Color DEFAULT_FORE_COLOR = Color.black;
	private final Color ERROR_FORE_COLOR = Color.red;
	/**
	 * Pocet stlpcov.
	 */
	private final int COLUMN_COUNT = 8;
	/**
	 * Mena stlpcov.
	 */
	private List<String> columnNames;
	/**
	 * Vektor pre uchovanie paketov.
	 */
	private List<PacketReqReadFRAM> packets;
	/**
	 * Reprezentuje vysledky kontroly paketov.
	 */
	private List<FrequencyCheckResults> checkResults;
	/**
	 * Instancia triedy pre ziskanie lokalizaci pre dany jazyk.
	 */
	private Languages languages;
	/**
	 * Formatovac tisicov pre zobrazovane cisla.
	 */
	private DecimalFormat decimalFormat;

	/**
	 * Konstruktor.
	 * 
	 * @param packets
	 *            Vektor paketov.
	 * @param languages
	 *            Instancia triedy pre ziskanie lokalizaci pre dany jazyk.
	 */
	public FramTableModel(List<PacketReqReadFRAM> packets, Languages languages)
	{
		super();
		this.languages = languages;
		// Goes through setPackets so that checkResults gets one entry per packet. The other
		// constructor builds both lists empty instead.
		this.setPackets(packets);
		initModel();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param languages
	 *            Instancia triedy pre ziskanie lokalizaci pre dany jazyk.
	 */
	public FramTableModel(Languages languages)
	{
		super();
		this.languages = languages;
		this.packets = new Vector<PacketReqReadFRAM>();
		this.checkResults = new Vector<FrequencyCheckResults>();
		initModel();
	}

	/**
	 * Inicializuje model.
	 */
	private void initModel()
	{
		this.columnNames = this.languages.getFramTableColumnNames();
		this.decimalFormat = new DecimalFormat("#,###");
	}

	/**
	 * Nastavi zoznam paketov.
	 * 
	 * @param packets
	 *            Vektor paketov, ktory ma byt nastaveny.
	 */
	public void setPackets(List<PacketReqReadFRAM> packets)
	{
		// The caller's list is kept as given, not copied, so clearPackets and putPacketAtRow also
		// change the caller's list.
		this.packets = packets;
		// Re-checks every packet so that checkResults stays index-aligned with the new list.
		checkPackets();
	}

	/**
	 * Ziska vektor paketov pre zapis do FRAM.
	 * @return Vektor paketov pre zapis.
	 */
	public List<PacketCmdWriteFRAM> getPackets()
	{
		//Vektor paketov pre zapis
		List<PacketCmdWriteFRAM> writePackets = new Vector<PacketCmdWriteFRAM>();
		PacketCmdWriteFRAM packet;
		
		// The address is the list index, so row i becomes FRAM address i. The last packet, which
		// the table hides, is written as well.
		for(int i=0; i<this.packets.size(); i++)
		{
			//Vytvorenie noveho paketu z paketu nacitaneho z FRAM
			packet = new PacketCmdWriteFRAM(this.packets.get(i).getContent());
			//Nastavenie adresy paketu
			packet.setAddress(i);
			//Pridanie paketu do vektoru
			writePackets.add(packet);
		}
		return writePackets;
	}
	
	/**
	 * Vyčistí packety
	 */
	public void clearPackets()
	{
		// Both lists are emptied together so that row indexes into checkResults stay aligned with
		// the packets.
		this.packets.clear();
		this.checkResults.clear();
	}
	
	/**
	 * Vrati packet pre dany riadok.
	 * @param row
	 *            Riadok tabulky.
	 * @return Packet pre dany riadok.
	 */
	public PacketReqReadFRAM getPacketAtRow(int row)
	{
		// There is no bounds check; a row outside the packet list throws
		// IndexOutOfBoundsException.
		return this.packets.get(row);
	}

	/**
	 * Nastavi packet daneho riadku.
	 * @param row
	 *            Riadok do ktoreho ma byt packet zapisany.
	 * @param packet
	 *            Packet, ktory ma byt zapisany.
	 */
	public void putPacketAtRow(int row, PacketReqReadFRAM packet)
	{
		//Vymazanie prvku daneho riadku
		this.packets.remove(row);
		//Pridanie noveho prvku na dany riadok
		this.packets.add(row, packet);
		//Znovuvykonanie kontroly paketov
		checkPackets();
	}

	//Metody definovane v nadtriede
	@Override
	public int getRowCount()
	{
		//Vrati size - 1, posledny paket sa v tabulke nezobrazuje
		return Math.max(this.packets.size() - 1, 0);
	}
	
	@Override
	public int getColumnCount()
	{
		return this.COLUMN_COUNT;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		String value = "";
		// The row index is the packet's position in the list, which is also its FRAM address.
		PacketReqReadFRAM packet = this.packets.get(rowIndex);
		switch (columnIndex)
		{
		case 0:
			value = packet.getCureName();
			break;
		case 1:
			// Frequencies are stored in thousandths. For example, 12345 is shown as "12.345",
			// using the locale's decimal separator.
			if (packet.isConstantFrequency())
				value = String.format("%3.3f", new Double(packet.getConstantFrequencyValue().longValue()).doubleValue() / 1000);
			break;
		case 2:
			if (!packet.isConstantFrequency())
				value = String.format("%3.0f", new Double(packet.getLowerBound().longValue()).doubleValue() / 1000);
			break;
		case 3:
			if (!packet.isConstantFrequency())
				value = String.format("%3.0f", new Double(packet.getUpperBound().longValue()).doubleValue() / 1000);
			break;
		case 4:
			if (!packet.isConstantFrequency())
				value = String.format("%1.3f", new Double(packet.getShiftSpeed().longValue() / 1000.0));
			break;
		case 5:
			value = packet.getFrequencyRegimeString();
			break;
		case 6:
			// Groups thousands, so 1234 is shown as "1,234" with the locale's grouping separator.
			value = this.decimalFormat.format(packet.getCureLengthHours());
			break;
		case 7:
			value = this.decimalFormat.format(packet.getCureLengthMinutes());
			break;
		}
		return value;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		// columnNames holds translation keys, which are resolved again on every call.
		return Languages.getTranslation(this.columnNames.get(columnIndex));
	}
	
	/**
	 * Vykona kontrolu vsetkych paketov a vysledky ulozi.
	 */
	private void checkPackets()
	{
		//Vysledky
		FrequencyCheckResults result;
		
		//Inicializacia vektora
		this.checkResults = new Vector<FrequencyCheckResults>();
		
		// Results are built in packet order, one per packet, so that getCellForeColor and the
		// tooltip can index them by row.
		for(PacketReqReadFRAM packet : this.packets)
		{
			if (!packet.isFreeSpace())
			{
				if (packet.isConstantFrequency())
				{
					// Values are divided by 1000, the same scaling used for display, before the
					// range check.
					result = FrequencyFormCheck.checkConstant(packet.getCureName(), 
															  new Double(packet.getConstantFrequencyValue().longValue()) / 1000, 
															  packet.getFrequencyRegimeBoolean(), 
															  new Integer(packet.getCureLengthHours().intValue()), 
															  new Integer(packet.getCureLengthMinutes().intValue()), 
															  new Integer(0));
				}
				else
				{
					result = FrequencyFormCheck.checkInterval(packet.getCureName(), 
															  new Double(packet.getLowerBound().longValue()) / 1000, 
															  new Double(packet.getUpperBound().longValue()) / 1000, 
															  new Double(packet.getShiftSpeed().longValue()) / 1000, 
															  packet.getFrequencyRegimeBoolean(), 
															  new Integer(packet.getCureLengthHours().intValue()), 
															  new Integer(packet.getCureLengthMinutes().intValue()), 
															  new Integer(0), 
															  true);
				}
			}
			else
			{
				// A free-space packet still gets a result object so that the indexes do not shift.
				result = new FrequencyCheckResults();
			}
			
			this.checkResults.add(result);
		}
	}
	
	/**
	 * Podľa výsledkov kontroly určí farbu textu bunky.
	 * @param row Riadok bunky.
	 * @param column Stĺpec bunky.
	 * @return Výsledná farba textu bunky.
	 */
	@Override
	public Color getCellForeColor(int row, int column)
	{
		Color foreColor = this.DEFAULT_FORE_COLOR;
		// Relies on checkResults having an entry for this row, which holds after setPackets or
		// putPacketAtRow.
		FrequencyCheckResults results = this.checkResults.get(row);
		
		if (!results.isAllOK())
		{
			switch(column)
			{
				case 0:
					if (!results.cureNameOK)
						foreColor = this.ERROR_FORE_COLOR;
					break;
				case 1:
				case 2:
				case 3:
					// Columns 1–3 share the from/to flags, so a bad bound also marks the
					// constant-frequency column red.
					if (!(results.frequencyFromOK && results.frequencyToOK))
						foreColor = this.ERROR_FORE_COLOR;
					break;
				case 4:
					if (!results.shiftSpeedOK)
						foreColor = this.ERROR_FORE_COLOR;
					break;
				case 5:
					if (!results.frequencyRegimeOK)
						foreColor = this.ERROR_FORE_COLOR;
					break;
				case 6:
				case 7:
					if (!results.cureLengthOK)
						foreColor = this.ERROR_FORE_COLOR;
					break;
			}
		}
		
		return foreColor;
	}
	
	/**
	 * Vrati tooltip text pre dany riadok.
	 * @param row Riadok tabulky.
	 * @return Tooltip text riadku.
	 */
	public String getToolTipTextForRow(int row)
	{
		String toolTipText = "";
		
		// The row number is printed as the record's FRAM address.
		if (row <= this.packets.size() - 1 && this.packets.size() > 0)
		{
			toolTipText = String.format("<html><body>%d %s", row, Languages.getTranslation("RECORD_AT_ADDRESS"));
		
			if (this.checkResults.size() - 1 >= row && this.checkResults.size() > 0)
			{
				if (!this.checkResults.get(row).isAllOK())
				{
					// Check messages are newline-separated; they become <br> because Swing renders
					// text starting with <html> as HTML.
					toolTipText = toolTipText.concat(String.format("<br>%s", this.checkResults.get(row).getAllMessages().replace("\n", "<br>")));
				}
			}
		}
		return toolTipText;
	}
}
