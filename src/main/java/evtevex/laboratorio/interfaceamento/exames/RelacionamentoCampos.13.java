package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Janela para configuração do Relacionamento dos canais do Equipamento
 * com os exames do laboratório
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {
	
    /**
     * BorderLayout lets components added without a constraint go to CENTER, which is where the
     * scroll pane ends up.
     */
    JPanel euroLineScan = new JPanel(new BorderLayout());
	/**
	 * The model holds the entries as plain strings. Their position in the model is their position
	 * in the list, so inserting or removing one shifts the index of every entry after it.
	 */
	DefaultListModel<String> modeloListEuroLine = new DefaultListModel<String>();
	/**
	 * The list is backed by the model, so entries added to the model appear in the list without
	 * further calls.
	 */
	JList<String> euroLine = new JList<String>(modeloListEuroLine);
	/**
	 * The scroll pane is built around the list here, before the panel is assembled.
	 */
	JScrollPane scrollBarEuroLine = new JScrollPane(euroLine);

	/**
	 * Fills the list model with the four EUROSCAN groups A, B, C and D, in that order, and places
	 * the list in the panel. Each group opens with its Et, Cal1 to Cal4 and SC entries (written ET
	 * and CAL in group A), followed by its F and FS entries. Nothing clears the model first, so a
	 * second call appends all 265 entries again after the first set. The insertion order here is
	 * the display order and the list index of each entry.
	 */
	private void montaPanelEuroScan(){
    	// Group A holds 69 entries and takes list indexes 0 to 68.
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_ET);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_CAL4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F92G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F237G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F49G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F906G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F100G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F15G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F235G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F14G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F12G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F132G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F38G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F261G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F172G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F151G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F106G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F25G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F185G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F35G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F48G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F122G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F66G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F375G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F244G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F313G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F85G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F31G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F260G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F46G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F319G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F262G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F360G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F187G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F926G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F218G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F205G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F1G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F75G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F2G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F130G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F64G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F88G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F83G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F27G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F9G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F98G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F292G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F917G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F11G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F4G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F99G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F5G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F7G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F79G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F6G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS919G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS917G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS929G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS913G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F104G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS921G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_FS920G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F159G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_A_F54G);
    	
    	// Group B starts at index 69 and holds 66 entries, indexes 69 to 134. Its calibration
    	// names are written Et and Cal, unlike the ET and CAL of group A.
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Et);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_Cal4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F113G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F74G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F247G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F45G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F155G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F3G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F162G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F204G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F164G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F438G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F24G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F324G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F4G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F41G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F320G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS91G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS9G2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F36G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F256G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_U87G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F1G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F144G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F13G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F17G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F73G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F158G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F2G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F239G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F273G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F318G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F128G1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F126G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F86G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F31G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F282G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F89G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F47G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F22G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS93G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F269G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F289G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F95G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F30G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F255G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F94G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F329G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F44G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F72G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F33G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F170G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F32G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F84G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS92G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F953G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F97G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS926G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS916G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_F101G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS918G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_B_FS915G);
    	
    	// Group C starts at index 135 and holds 66 entries, indexes 135 to 200.
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Et);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_Cal4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F87G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F933G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F328G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F326G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F171G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F341G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F229G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F175G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F96G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F406G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F293G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F928G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F287G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F920G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F925G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F940G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F936G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F927G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F216G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F938G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F304G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F214G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F909G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F937G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F191G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F276G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F166G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F359G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F291G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F331G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F221G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F923G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F929G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F919G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F911G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F905G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F78G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F924G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F357G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F77G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F915G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F300G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F921G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F227G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F167G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F192G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F935G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F907G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F939G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F157G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F316G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F154G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F971G);   	
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F146G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F34G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_FS914G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_FS922G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F213G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F957G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_C_F962G);
    	
    	// Group D starts at index 201 and holds 64 entries, indexes 201 to 264. The model ends
    	// with 265 entries in all.
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Et);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal1);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal2);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal3);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_Cal4);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_SC);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F904G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F902G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F908G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F901G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F900G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F23G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F230G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F436G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F65G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F945G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F177G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F59G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F206G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F80G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F21G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F934G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F163G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F178G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F437G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F55G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F258G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F180G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F916G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F361G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F253G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F345G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F18G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F332G);   	
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F910G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F272G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F281G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F19G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F931G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F325G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F274G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F240G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F315G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F265G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F309G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F268G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F930G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F913G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F912G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F307G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F271G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F199G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F102G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F330G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F156G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F203G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F149G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F93G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F348G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F306G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F970G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F959G);
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F955G);  	
    	modeloListEuroLine.addElement(Exame.EUROSCAN_D_F948G);
    	
    	// With VERTICAL_WRAP, entries run down a column and then continue in the next column to
    	// the right. The visible row count of 30 sets the column height, so the 265 entries fill 9
    	// columns: 8 full columns of 30 and a last one of 25. Changing the count changes which
    	// entries share a column.
    	euroLine.setLayoutOrientation(JList.VERTICAL_WRAP);
    	euroLine.setVisibleRowCount(30);
    	// The list is placed on the WEST side of the panel here, but the viewport call that
    	// follows moves it again.
    	euroLineScan.add(euroLine, BorderLayout.WEST);
    
    	// Setting the viewport view moves the list back into the scroll pane. A Swing component
    	// has only one parent, so the add on the line above took the list out of the viewport.
    	// Without this call the list would sit bare in the panel and the scroll pane would be
    	// empty. From here on the list is shown only inside the scroll pane.
    	scrollBarEuroLine.setViewportView(euroLine);
    	// The preferred size keeps the visible area at 250 by 250 pixels. Nine columns of 30 rows
    	// do not fit in that area, so the scroll bars are the only way to reach the rest of the
    	// entries.
    	scrollBarEuroLine.setPreferredSize(new Dimension(250, 250));
    	// No constraint is given, so BorderLayout places the scroll pane in CENTER. It takes
    	// whatever space the panel has left and resizes with the panel. If this runs again, the
    	// new scroll pane replaces whatever was in CENTER before.
    	euroLineScan.add(scrollBarEuroLine);
	}	

}
