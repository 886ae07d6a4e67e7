package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Dialog that lists the fields of an exam result as radio buttons. Each button shows a caption and
 * separately carries the field name it stands for. The buttons and labels are instance fields with
 * initializers, so Java creates them after the JDialog constructor returns and before this class's
 * constructor body runs. Code in that body can use them, but nothing the JDialog constructor calls
 * can.
 */
public class RelacionamentoCampos 
	extends JDialog
 	implements InterfaceRelacionamento, DisposeListener, ActionListener
{

	// Radio button that carries the name of the field it maps to
	class RRadioButton extends JRadioButton {
		/**
		 * The field name for this button, kept apart from the caption. It is package-private and
		 * not final, so code in this package can replace it after construction. The caption then
		 * stays as it was.
		 */
		String nome;
		/**
		 * The caption goes to setText and only drives what the user sees. The second argument is
		 * stored unchanged and returned by getNomeCampo. Passing null leaves the button with no
		 * field name.
		 */
		public RRadioButton(String text, String nome_campo){
			 setText(text);
			 nome = nome_campo;
		}// RRB
		/**
		 * Returns the name given at construction, not the caption. Callers that need the field a
		 * button stands for must use this rather than getText(), because the two differ for many
		 * buttons below. For example, "User Name" carries "Username" and "Corr Factor" carries
		 * "CorrFactor".
		 */
		public String getNomeCampo(){
			return nome;
		}
	 }

	/**
	 * Each entry in this run uses its own Java field name as the field name, and the caption
	 * differs from it. Editing a caption is harmless. Editing the second argument changes what
	 * getNomeCampo returns for that button.
	 */
	RRadioButton farmacoUrine06 = new RRadioButton("Farmáco Urine06","farmacoUrine06");
	RRadioButton farmacoUrine07 = new RRadioButton("Farmáco Urine07","farmacoUrine07");
	RRadioButton farmacoUrine08 = new RRadioButton("Farmáco Urine08","farmacoUrine08");
	RRadioButton farmacoUrine09 = new RRadioButton("Farmáco Urine09","farmacoUrine09");
	RRadioButton farmacoUrine10 = new RRadioButton("Farmáco Urine10","farmacoUrine10");
	RRadioButton farmacoUrine11 = new RRadioButton("Farmáco Urine11","farmacoUrine11");
	RRadioButton farmacoUrine12 = new RRadioButton("Farmáco Urine12","farmacoUrine12");
	RRadioButton farmacoUrine13 = new RRadioButton("Farmáco Urine13","farmacoUrine13");
	RRadioButton farmacoUrine14 = new RRadioButton("Farmáco Urine14","farmacoUrine14");
	RRadioButton farmacoUrine15 = new RRadioButton("Farmáco Urine15","farmacoUrine15");

	/**
	 * Same pattern as the previous group, numbered on from 16. The blank lines only split the run
	 * into groups of ten.
	 */
	RRadioButton farmacoUrine16 = new RRadioButton("Farmáco Urine16","farmacoUrine16");
	RRadioButton farmacoUrine17 = new RRadioButton("Farmáco Urine17","farmacoUrine17");
	RRadioButton farmacoUrine18 = new RRadioButton("Farmáco Urine18","farmacoUrine18");
	RRadioButton farmacoUrine19 = new RRadioButton("Farmáco Urine19","farmacoUrine19");
	RRadioButton farmacoUrine20 = new RRadioButton("Farmáco Urine20","farmacoUrine20");
	RRadioButton farmacoUrine21 = new RRadioButton("Farmáco Urine21","farmacoUrine21");
	RRadioButton farmacoUrine22 = new RRadioButton("Farmáco Urine22","farmacoUrine22");
	RRadioButton farmacoUrine23 = new RRadioButton("Farmáco Urine23","farmacoUrine23");
	RRadioButton farmacoUrine24 = new RRadioButton("Farmáco Urine24","farmacoUrine24");
	RRadioButton farmacoUrine25 = new RRadioButton("Farmáco Urine25","farmacoUrine25");

	RRadioButton farmacoUrine26 = new RRadioButton("Farmáco Urine26","farmacoUrine26");
	RRadioButton farmacoUrine27 = new RRadioButton("Farmáco Urine27","farmacoUrine27");
	RRadioButton farmacoUrine28 = new RRadioButton("Farmáco Urine28","farmacoUrine28");
	RRadioButton farmacoUrine29 = new RRadioButton("Farmáco Urine29","farmacoUrine29");
	RRadioButton farmacoUrine30 = new RRadioButton("Farmáco Urine30","farmacoUrine30");
	RRadioButton farmacoUrine31 = new RRadioButton("Farmáco Urine31","farmacoUrine31");
	RRadioButton farmacoUrine32 = new RRadioButton("Farmáco Urine32","farmacoUrine32");
	RRadioButton farmacoUrine33 = new RRadioButton("Farmáco Urine33","farmacoUrine33");
	RRadioButton farmacoUrine34 = new RRadioButton("Farmáco Urine34","farmacoUrine34");
	RRadioButton farmacoUrine35 = new RRadioButton("Farmáco Urine35","farmacoUrine35");

	RRadioButton farmacoUrine36 = new RRadioButton("Farmáco Urine36","farmacoUrine36");
	RRadioButton farmacoUrine37 = new RRadioButton("Farmáco Urine37","farmacoUrine37");
	RRadioButton farmacoUrine38 = new RRadioButton("Farmáco Urine38","farmacoUrine38");
	RRadioButton farmacoUrine39 = new RRadioButton("Farmáco Urine39","farmacoUrine39");
	RRadioButton farmacoUrine40 = new RRadioButton("Farmáco Urine40","farmacoUrine40");
	RRadioButton farmacoUrine41 = new RRadioButton("Farmáco Urine41","farmacoUrine41");
	RRadioButton farmacoUrine42 = new RRadioButton("Farmáco Urine42","farmacoUrine42");
	RRadioButton farmacoUrine43 = new RRadioButton("Farmáco Urine43","farmacoUrine43");
	RRadioButton farmacoUrine44 = new RRadioButton("Farmáco Urine44","farmacoUrine44");
	RRadioButton farmacoUrine45 = new RRadioButton("Farmáco Urine45","farmacoUrine45");

	RRadioButton farmacoUrine46 = new RRadioButton("Farmáco Urine46","farmacoUrine46");
	RRadioButton farmacoUrine47 = new RRadioButton("Farmáco Urine47","farmacoUrine47");
	RRadioButton farmacoUrine48 = new RRadioButton("Farmáco Urine48","farmacoUrine48");
	RRadioButton farmacoUrine49 = new RRadioButton("Farmáco Urine49","farmacoUrine49");
	RRadioButton farmacoUrine50 = new RRadioButton("Farmáco Urine50","farmacoUrine50");


	/**
	 * Must stay above labelOrdemOrganism. Field initializers run in textual order, so moving this
	 * below would pass null to the label factory.
	 */
	TTextField textOrdemOrganism = new TTextField(5,1);
	/**
	 * The (char)0 and null arguments are passed through to ComponenteFactory.novoJLabel unchanged,
	 * together with the text field declared just above.
	 */
	JLabel labelOrdemOrganism = ComponenteFactory.novoJLabel("Ordem:",(char)0,null,textOrdemOrganism);

	/**
	 * From here on, the field names are written by hand and do not follow the captions. The
	 * caption is in Portuguese while the name is "OrganismClass".
	 */
	RRadioButton organismClass = new RRadioButton("Resultado da classe do Organismo","OrganismClass");
	RRadioButton method = new RRadioButton("Method","Method");
	/**
	 * Caption and name differ by spacing only. "User Name" is shown, and "Username" is returned.
	 */
	RRadioButton user_name = new RRadioButton("User Name","Username");
	RRadioButton comment = new RRadioButton("Comment","Comment");
	/**
	 * Here the name keeps the space before "ID" but drops the one before the digit. The result is
	 * "Custom ID1", not the caption's "Custom ID 1".
	 */
	RRadioButton customID1 = new RRadioButton("Custom ID 1","Custom ID1");

	RRadioButton customID2 = new RRadioButton("Custom ID 2","Custom ID2");
	RRadioButton customID3 = new RRadioButton("Custom ID 3","Custom ID3");
	/**
	 * The name keeps its space ("Run Time"), unlike "CorrFactor" further down. Any lookup must use
	 * the exact string, including whitespace.
	 */
	RRadioButton run_time = new RRadioButton("Run Time","Run Time");
	RRadioButton sample_type = new RRadioButton("Sample Type","Sample Type");
	RRadioButton mode = new RRadioButton("Mode","Mode");

	/**
	 * Caption "Corr Factor" carries the name "CorrFactor", with the space removed.
	 */
	RRadioButton corr_factor = new RRadioButton("Corr Factor","CorrFactor");
	RRadioButton repeats = new RRadioButton("Repeats","Repeats");

	/**
	 * Each drug below takes one row: a label with the drug name, then three buttons captioned MIC,
	 * DIAM and CAT. The buttons carry a drug prefix plus "_Mic", "_Diam" or "_Cat". The prefix is
	 * written by hand for each drug and does not always match the label text, so keep each name
	 * exactly as written.
	 */
	private JLabel lblAmicacina = new JLabel("Amicacina");
	private RRadioButton rbMicAmicacina = new RRadioButton("MIC","Amicacina_Mic");
	private RRadioButton rbDiamAmicacina = new RRadioButton("DIAM","Amicacina_Diam");
	private RRadioButton rbCatAmicacina = new RRadioButton("CAT","Amicacina_Cat");
	private JLabel lblAmpicilina = new JLabel("Ampicilina");
	private RRadioButton rbMicAmpicilina = new RRadioButton("MIC","Ampicilina_Mic");
	private RRadioButton rbDiamAmpicilina = new RRadioButton("DIAM","Ampicilina_Diam");
	private RRadioButton rbCatAmpicilina = new RRadioButton("CAT","Ampicilina_Cat");
	/**
	 * The trailing spaces are part of the caption text and widen the label's preferred size.
	 * Trimming them changes the label's width.
	 */
	private JLabel lblAmpicilinaSulbactam = new JLabel("Ampicilina/Sulbactam   ");
	/**
	 * The prefix here is "AmpicilinaSulBactam", with the slash dropped and a capital B. It is
	 * copied the same way in all three names of this row.
	 */
	private RRadioButton rbMicAmpicilinaSulbactam = new RRadioButton("MIC","AmpicilinaSulBactam_Mic");
	private RRadioButton rbDiamAmpicilinaSulbactam = new RRadioButton("DIAM","AmpicilinaSulBactam_Diam");
	private RRadioButton rbCatAmpicilinaSulbactam = new RRadioButton("CAT","AmpicilinaSulBactam_Cat");
	private JLabel lblBLSE = new JLabel("BLSE");
	private RRadioButton rbMicBLSE = new RRadioButton("MIC","BLSE_Mic");
	private RRadioButton rbDiamBLSE = new RRadioButton("DIAM","BLSE_Diam");
	private RRadioButton rbCatBLSE = new RRadioButton("CAT","BLSE_Cat");
	private JLabel lblCefepima = new JLabel("Cefepima");
	private RRadioButton rbMicCefepima = new RRadioButton("MIC","Cefepima_Mic");
	private RRadioButton rbDiamCefepima = new RRadioButton("DIAM","Cefepima_Diam");
	private RRadioButton rbCatCefepima = new RRadioButton("CAT","Cefepima_Cat");
	private JLabel lblCefoxitina = new JLabel("Cefoxitina");
	private RRadioButton rbMicCefoxitina = new RRadioButton("MIC","Cefoxitina_Mic");
	private RRadioButton rbDiamCefoxitina = new RRadioButton("DIAM","Cefoxitina_Diam");
	private RRadioButton rbCatCefoxitina = new RRadioButton("CAT","Cefoxitina_Cat");
	private JLabel lblCeftazidima = new JLabel("Ceftazidima");
	private RRadioButton rbMicCeftazidima = new RRadioButton("MIC","Ceftazidima_Mic");
	private RRadioButton rbDiamCeftazidima = new RRadioButton("DIAM","Ceftazidima_Diam");
	private RRadioButton rbCatCeftazidima = new RRadioButton("CAT","Ceftazidima_Cat");
	private JLabel lblCefuroxima = new JLabel("Cefuroxima");
	private RRadioButton rbMicCefuroxima = new RRadioButton("MIC","Cefuroxima_Mic");
	private RRadioButton rbDiamCefuroxima = new RRadioButton("DIAM","Cefuroxima_Diam");
	private RRadioButton rbCatCefuroxima = new RRadioButton("CAT","Cefuroxima_Cat");
	private JLabel lblCeftriaxona = new JLabel("Ceftriaxona");
	private RRadioButton rbMicCeftriaxona = new RRadioButton("MIC","Ceftriaxona_Mic");
	private RRadioButton rbDiamCeftriaxona = new RRadioButton("DIAM","Ceftriaxona_Diam");
	private RRadioButton rbCatCeftriaxona = new RRadioButton("CAT","Ceftriaxona_Cat");
	private JLabel lblCiprofloxacina = new JLabel("Ciprofloxacina");
	private RRadioButton rbMicCiprofloxacina = new RRadioButton("MIC","Ciprofloxacina_Mic");
	private RRadioButton rbDiamCiprofloxacina = new RRadioButton("DIAM","Ciprofloxacina_Diam");
	private RRadioButton rbCatCiprofloxacina = new RRadioButton("CAT","Ciprofloxacina_Cat");
	private JLabel lblColistina = new JLabel("Colistina");
	private RRadioButton rbMicColistina = new RRadioButton("MIC","Colistina_Mic");
	private RRadioButton rbDiamColistina = new RRadioButton("DIAM","Colistina_Diam");
	private RRadioButton rbCatColistina = new RRadioButton("CAT","Colistina_Cat");
	private JLabel lblErtapenem = new JLabel("Ertapenem");
	private RRadioButton rbMicErtapenem = new RRadioButton("MIC","Ertapenem_Mic");
	private RRadioButton rbDiamErtapenem = new RRadioButton("DIAM","Ertapenem_Diam");
	private RRadioButton rbCatErtapenem = new RRadioButton("CAT","Ertapenem_Cat");
	private JLabel lblGentamicina = new JLabel("Gentamicina");
	private RRadioButton rbMicGentamicina = new RRadioButton("MIC","Gentamicina_Mic");
	private RRadioButton rbDiamGentamicina = new RRadioButton("DIAM","Gentamicina_Diam");
	private RRadioButton rbCatGentamicina = new RRadioButton("CAT","Gentamicina_Cat");
	private JLabel lblImipenem = new JLabel("Imipenem");
	private RRadioButton rbMicImipenem = new RRadioButton("MIC","Imipenem_Mic");
	private RRadioButton rbDiamImipenem = new RRadioButton("DIAM","Imipenem_Diam");
	private RRadioButton rbCatImipenem = new RRadioButton("CAT","Imipenem_Cat");
	private JLabel lblMeropenem = new JLabel("Meropenem");
	private RRadioButton rbMicMeropenem = new RRadioButton("MIC","Meropenem_Mic");
	private RRadioButton rbDiamMeropenem = new RRadioButton("DIAM","Meropenem_Diam");
	private RRadioButton rbCatMeropenem = new RRadioButton("CAT","Meropenem_Cat");
	/**
	 * The label shows a slash, while the names below run the two drug names together.
	 */
	private JLabel lblPiperacilinaTazobactam = new JLabel("Piperacilina/Tazobactam");
	private RRadioButton rbMicPiperacilinaTazobactam = new RRadioButton("MIC","PiperacilinaTazobactamMic_Mic");
	private RRadioButton rbDiamPiperacilinaTazobactam = new RRadioButton("DIAM","PiperacilinaTazobactam_Diam");
	private RRadioButton rbCatPiperacilinaTazobactam = new RRadioButton("CAT","PiperacilinaTazobactam_Cat");
	private JLabel lblTigeciclina = new JLabel("Tigeciclina");
	private RRadioButton rbMicTigeciclina = new RRadioButton("MIC","Tigeciclina_Mic");
	private RRadioButton rbDiamTigeciclina = new RRadioButton("DIAM","Tigeciclina_Diam");
	private RRadioButton rbCatTigeciclina = new RRadioButton("CAT","Tigeciclina_Cat");
	private JLabel lblBenzilpencilina = new JLabel("Benzilpencilina");
	private RRadioButton rbMicBenzilpencilina = new RRadioButton("MIC","Benzilpenicilina_Mic");
	private RRadioButton rbDiamBenzilpencilina = new RRadioButton("DIAM","Benzilpenicilina_Diam");
	private RRadioButton rbCatBenzilpencilina = new RRadioButton("CAT","Benzilpenicilina_Cat");
	private JLabel lblClindamicina = new JLabel("Clindamicina");
	private RRadioButton rbMicClindamicina = new RRadioButton("MIC","Clindamicina_Mic");
	private RRadioButton rbDiamClindamicina = new RRadioButton("DIAM","Clindamicina_Diam");
	private RRadioButton rbCatClindamicina = new RRadioButton("CAT","Clindamicina_Cat");
	private JLabel lblDaptomicina = new JLabel("Daptomicina");
	private RRadioButton rbMicDaptomicina = new RRadioButton("MIC","Daptomicina_Mic");
	private RRadioButton rbDiamDaptomicina = new RRadioButton("DIAM","Daptomicina_Diam");
	private RRadioButton rbCatDaptomicina = new RRadioButton("CAT","Daptomicina_Cat");
	private JLabel lblEritromicina = new JLabel("Eritromicina");
	private RRadioButton rbMicEritromicina = new RRadioButton("MIC","Eritromicina_Mic");
	private RRadioButton rbDiamEritromicina = new RRadioButton("DIAM","Eritromicina_Diam");
	private RRadioButton rbCatEritromicina = new RRadioButton("CAT","Eritromicina_Cat");
	private JLabel lblLevofloxacina = new JLabel("Levofloxacina");
	private RRadioButton rbMicLevofloxacina = new RRadioButton("MIC","Levofloxacina_Mic");
	private RRadioButton rbDiamLevofloxacina = new RRadioButton("DIAM","Levofloxacina_Diam");
	private RRadioButton rbCatLevofloxacina = new RRadioButton("CAT","Levofloxacina_Cat");
	private JLabel lblLinezolid = new JLabel("Linezolid");
	private RRadioButton rbMicLinezolid = new RRadioButton("MIC","Linezolid_Mic");
	private RRadioButton rbDiamLinezolid = new RRadioButton("DIAM","Linezolid_Diam");
	private RRadioButton rbCatLinezolid = new RRadioButton("CAT","Linezolid_Cat");
	private JLabel lblNitrofurantoina = new JLabel("Nitrofurantoina");
	private RRadioButton rbMicNitrofurantoina = new RRadioButton("MIC","Nitrofurantoina_Mic");
	private RRadioButton rbDiamNitrofurantoina = new RRadioButton("DIAM","Nitrofurantoina_Diam");
	private RRadioButton rbCatNitrofurantoina = new RRadioButton("CAT","Nitrofurantoina_Cat");
	private JLabel lblOxacilina = new JLabel("Oxacilina");
	private RRadioButton rbMicOxacilina = new RRadioButton("MIC","Oxacilina_Mic");
	private RRadioButton rbDiamOxacilina = new RRadioButton("DIAM","Oxacilina_Diam");
	private RRadioButton rbCatOxacilina = new RRadioButton("CAT","Oxacilina_Cat");
	private JLabel lblPrulifloxacina = new JLabel("Prulifloxacina");
	private RRadioButton rbMicPrulifloxacina = new RRadioButton("MIC","Prulifloxacina_Mic");
	private RRadioButton rbDiamPrulifloxacina = new RRadioButton("DIAM","Prulifloxacina_Diam");
	private RRadioButton rbCatPrulifloxacina = new RRadioButton("CAT","Prulifloxacina_Cat");
	/**
	 * The label abbreviates "Resis.", while the names below spell the prefix "Resis_" with an
	 * underscore.
	 */
	private JLabel lblResistenciaClindamicina = new JLabel("Resis. a Clindamicina");
	private RRadioButton rbMicResistenciaClindamicina = new RRadioButton("MIC","Resis_Clindamicina_Mic");
	private RRadioButton rbDiamResistenciaClindamicina = new RRadioButton("DIAM","Resis_Clindamicina_Diam");
	private RRadioButton rbCatResistenciaClindamicina = new RRadioButton("CAT","Resis_Clindamicina_Cat");
	private JLabel lblRifampicina = new JLabel("Rifampicina");
	private RRadioButton rbMicRifampicina = new RRadioButton("MIC","Rifampicina_Mic");
	private RRadioButton rbDiamRifampicina = new RRadioButton("DIAM","Rifampicina_Diam");
	private RRadioButton rbCatRifampicina = new RRadioButton("CAT","Rifampicina_Cat");
	private JLabel lblTeicoplanina = new JLabel("Teicoplanina");
	private RRadioButton rbMicTeicoplanina = new RRadioButton("MIC","Teicoplanina_Mic");
	private RRadioButton rbDiamTeicoplanina = new RRadioButton("DIAM","Teicoplanina_Diam");
	private RRadioButton rbCatTeicoplanina = new RRadioButton("CAT","Teicoplanina_Cat");
	/**
	 * The label reads "Screening de cefoxitina". The three names below carry the prefix
	 * "Screening_Cefoxitina_Teicoplanina", which is longer than the label.
	 */
	private JLabel lblScreeningCefoxitina = new JLabel("Screening de cefoxitina");
	private RRadioButton rbMicScreeningCefoxitina = new RRadioButton("MIC","Screening_Cefoxitina_Teicoplanina_Mic");
	private RRadioButton rbDiamScreeningCefoxitina = new RRadioButton("DIAM","Screening_Cefoxitina_Teicoplanina_Diam");
	private RRadioButton rbCatScreeningCefoxitina = new RRadioButton("CAT","Screening_Cefoxitina_Teicoplanina_Cat");
	/**
	 * The label shows a slash, while the names below join the two drug names into one prefix.
	 */
	private JLabel lblTrimetoprimSulfametoxazol = new JLabel("Trimetoprim/Sulfametoxazol");
	private RRadioButton rbMicTrimetoprimSulfametoxazol = new RRadioButton("MIC","TrimetoprimSulfametoxazol_Mic");
	private RRadioButton rbDiamTrimetoprimSulfametoxazol = new RRadioButton("DIAM","TrimetoprimSulfametoxazol_Diam");
	private RRadioButton rbCatTrimetoprimSulfametoxazol = new RRadioButton("CAT","TrimetoprimSulfametoxazol_Cat");
	private JLabel lblVancomicina = new JLabel("Vancomicina");
	private RRadioButton rbMicVancomicina = new RRadioButton("MIC","Vancomicina_Mic");
	private RRadioButton rbDiamVancomicina = new RRadioButton("DIAM","Vancomicina_Diam");
	private RRadioButton rbCatVancomicina = new RRadioButton("CAT","Vancomicina_Cat");
	/**
	 * The label has a space before "B", while the names below use the prefix "AnfotericinaB" with
	 * no space.
	 */
	private JLabel lblAnfotericinaB = new JLabel("Anfotericina B");
	private RRadioButton rbMicAnfotericinaB = new RRadioButton("MIC","AnfotericinaB_Mic");
	private RRadioButton rbDiamAnfotericinaB = new RRadioButton("DIAM","AnfotericinaB_Diam");
	private RRadioButton rbCatAnfotericinaB = new RRadioButton("CAT","AnfotericinaB_Cat");
	private JLabel lblCaspofungina = new JLabel("Caspofungina");
	private RRadioButton rbMicCaspofungina = new RRadioButton("MIC","Caspofungina_Mic");
	private RRadioButton rbDiamCaspofungina = new RRadioButton("DIAM","Caspofungina_Diam");
	private RRadioButton rbCatCaspofungina = new RRadioButton("CAT","Caspofungina_Cat");
	private JLabel lblFluconazol = new JLabel("Fluconazol");
	private RRadioButton rbMicFluconazol = new RRadioButton("MIC","Fluconazol_Mic");
	private RRadioButton rbDiamFluconazol = new RRadioButton("DIAM","Fluconazol_Diam");
	private RRadioButton rbCatFluconazol = new RRadioButton("CAT","Fluconazol_Cat");
	private JLabel lblMicafungina = new JLabel("Micafungina");
	private RRadioButton rbMicMicafungina = new RRadioButton("MIC","Micafungina_Mic");
	private RRadioButton rbDiamMicafungina = new RRadioButton("DIAM","Micafungina_Diam");
	private RRadioButton rbCatMicafungina = new RRadioButton("CAT","Micafungina_Cat");
	private JLabel lblVoriconazol = new JLabel("Voriconazol");
	private RRadioButton rbMicVoriconazol = new RRadioButton("MIC","Voriconazol_Mic");
}
