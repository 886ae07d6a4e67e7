package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog whose panels group the selectable fields. The Vitek2 panel lists each antibiotic with
 * MIC, DIAM and CAT radio buttons. The Icap600 panel stacks its fields in a single column.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {
	
    // Vitek2
    JPanel panelVitek2 = new JPanel(new GridBagLayout());
    
    /**
     * Every antibiotic follows the same pattern: a label plus MIC, DIAM and CAT buttons whose
     * second argument is "<Name>_Mic", "<Name>_Diam" or "<Name>_Cat". A new antibiotic needs all
     * four fields and a column of its own in montaPanelVitek2.
     */
    private JLabel lblAmicacina = new JLabel("Amicacina");
    private RRadioButton rbMicAmicacina = new RRadioButton("MIC", "Amicacina_Mic");
    private RRadioButton rbDiamAmicacina = new RRadioButton("DIAM", "Amicacina_Diam");
    private RRadioButton rbCatAmicacina = new RRadioButton("CAT", "Amicacina_Cat");
    
    private JLabel lblAmpicilina = new JLabel("Ampicilina");
    private RRadioButton rbMicAmpicilina = new RRadioButton("MIC", "Ampicilina_Mic");
    private RRadioButton rbDiamAmpicilina = new RRadioButton("DIAM", "Ampicilina_Diam");
    private RRadioButton rbCatAmpicilina = new RRadioButton("CAT", "Ampicilina_Cat");
    
    /**
     * The trailing spaces widen this label's preferred width, which widens column 0 of the first
     * block where it sits.
     */
    private JLabel lblAmpicilinaSulbactam = new JLabel("Ampicilina/Sulbactam   ");
    /**
     * The key spells SulBactam with a capital B, unlike the label. Anything matched against these
     * keys must use the same spelling.
     */
    private RRadioButton rbMicAmpicilinaSulbactam = new RRadioButton("MIC", "AmpicilinaSulBactam_Mic");
    private RRadioButton rbDiamAmpicilinaSulbactam = new RRadioButton("DIAM", "AmpicilinaSulBactam_Diam");
     private RRadioButton rbCatAmpicilinaSulbactam = new RRadioButton("CAT", "AmpicilinaSulBactam_Cat");
    
    private JLabel lblBLSE = new JLabel("BLSE");
    private RRadioButton rbMicBLSE = new RRadioButton("MIC", "BLSE_Mic");
    private RRadioButton rbDiamBLSE = new RRadioButton("DIAM", "BLSE_Diam");
    private RRadioButton rbCatBLSE = new RRadioButton("CAT", "BLSE_Cat");
    
    private JLabel lblCefepima = new JLabel("Cefepima");
    private RRadioButton rbMicCefepima = new RRadioButton("MIC", "Cefepima_Mic");
    private RRadioButton rbDiamCefepima = new RRadioButton("DIAM", "Cefepima_Diam");
    private RRadioButton rbCatCefepima = new RRadioButton("CAT", "Cefepima_Cat");
    
    private JLabel lblCefoxitina = new JLabel("Cefoxitina");
    private RRadioButton rbMicCefoxitina = new RRadioButton("MIC", "Cefoxitina_Mic");
    private RRadioButton rbDiamCefoxitina = new RRadioButton("DIAM", "Cefoxitina_Diam");
    private RRadioButton rbCatCefoxitina = new RRadioButton("CAT", "Cefoxitina_Cat");
    
    private JLabel lblCeftazidima = new JLabel("Ceftazidima");
    private RRadioButton rbMicCeftazidima = new RRadioButton("MIC", "Ceftazidima_Mic");
    private RRadioButton rbDiamCeftazidima = new RRadioButton("DIAM", "Ceftazidima_Diam");
    private RRadioButton rbCatCeftazidima = new RRadioButton("CAT", "Ceftazidima_Cat");
    
    private JLabel lblCefuroxima = new JLabel("Cefuroxima");
    private RRadioButton rbMicCefuroxima = new RRadioButton("MIC", "Cefuroxima_Mic");
    private RRadioButton rbDiamCefuroxima = new RRadioButton("DIAM", "Cefuroxima_Diam");
    private RRadioButton rbCatCefuroxima = new RRadioButton("CAT", "Cefuroxima_Cat");
    
    private JLabel lblCeftriaxona = new JLabel("Ceftriaxona");
    private RRadioButton rbMicCeftriaxona = new RRadioButton("MIC", "Ceftriaxona_Mic");
    private RRadioButton rbDiamCeftriaxona = new RRadioButton("DIAM", "Ceftriaxona_Diam");
    private RRadioButton rbCatCeftriaxona = new RRadioButton("CAT", "Ceftriaxona_Cat");
    
    private JLabel lblCiprofloxacina = new JLabel("Ciprofloxacina");
    private RRadioButton rbMicCiprofloxacina = new RRadioButton("MIC", "Ciprofloxacina_Mic");
    private RRadioButton rbDiamCiprofloxacina = new RRadioButton("DIAM", "Ciprofloxacina_Diam");
    private RRadioButton rbCatCiprofloxacina = new RRadioButton("CAT", "Ciprofloxacina_Cat");
    
    private JLabel lblColistina = new JLabel("Colistina");
    private RRadioButton rbMicColistina = new RRadioButton("MIC", "Colistina_Mic");
    private RRadioButton rbDiamColistina = new RRadioButton("DIAM", "Colistina_Diam");
    private RRadioButton rbCatColistina = new RRadioButton("CAT", "Colistina_Cat");
    
    private JLabel lblErtapenem = new JLabel("Ertapenem");
    private RRadioButton rbMicErtapenem = new RRadioButton("MIC", "Ertapenem_Mic");
    private RRadioButton rbDiamErtapenem = new RRadioButton("DIAM", "Ertapenem_Diam");
    
    // <editor-fold defaultstate="collapsed" desc="Montagens de Telas">
    
    private void montaPanelVitek2() {
    
        // montando o pnlVitek2 
        GridBagConstraints c = new GridBagConstraints();
        // GridBagLayout copies the constraints on each add. That lets c be reused and changed
        // between calls without moving components already placed.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        
        // Each antibiotic fills one column of four rows: the label, then MIC, DIAM and CAT. This
        // first block uses rows 0 to 3 and columns 0 to 8, so the next block has to start at row
        // 5.
        panelVitek2.add(lblAmpicilinaSulbactam, c);
        c.gridy++;
        panelVitek2.add(rbMicAmpicilinaSulbactam, c);
        c.gridy++;
        panelVitek2.add(rbDiamAmpicilinaSulbactam, c);
        c.gridy++;
        panelVitek2.add(rbCatAmpicilinaSulbactam, c);
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblAmicacina, c);   
        c.gridy++;
        panelVitek2.add(rbMicAmicacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamAmicacina, c);        
        c.gridy++;
        panelVitek2.add(rbCatAmicacina, c);        
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblAmpicilina, c);
        c.gridy++;
        panelVitek2.add(rbMicAmpicilina, c);
        c.gridy++;
        panelVitek2.add(rbDiamAmpicilina, c);        
        c.gridy++;
        panelVitek2.add(rbCatAmpicilina, c);        
                
        c.gridx++;
        c.gridy = 0;        
        panelVitek2.add(lblBLSE, c);
        c.gridy++;
        panelVitek2.add(rbMicBLSE, c);
        c.gridy++;
        panelVitek2.add(rbDiamBLSE, c);
        c.gridy++;
        panelVitek2.add(rbCatBLSE, c);
        
        c.gridx++;
        c.gridy = 0;        
        panelVitek2.add(lblCefepima, c);
        c.gridy++;
        panelVitek2.add(rbMicCefepima, c);
        c.gridy++;
        panelVitek2.add(rbDiamCefepima, c);        
        c.gridy++;
        panelVitek2.add(rbCatCefepima, c);
        
        c.gridx++;
        c.gridy = 0;      
        panelVitek2.add(lblCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbMicCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbDiamCefoxitina, c);        
        c.gridy++;
        panelVitek2.add(rbCatCefoxitina, c);
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblCeftazidima, c);
        c.gridy++;
        panelVitek2.add(rbMicCeftazidima, c);
        c.gridy++;
        panelVitek2.add(rbDiamCeftazidima, c);    
        c.gridy++;
        panelVitek2.add(rbCatCeftazidima, c);
        
        c.gridx++;
        c.gridy = 0;
        panelVitek2.add(lblCeftriaxona, c);        
        c.gridy++;
        panelVitek2.add(rbMicCeftriaxona, c);
        c.gridy++;
        panelVitek2.add(rbDiamCeftriaxona, c);   
        c.gridy++;
        panelVitek2.add(rbCatCeftriaxona, c);
        
        c.gridx++;
        c.gridy = 0;  
        panelVitek2.add(lblCefuroxima, c);
        c.gridy++;
        panelVitek2.add(rbMicCefuroxima, c);
        c.gridy++;
        panelVitek2.add(rbDiamCefuroxima, c);        
        c.gridy++;
        panelVitek2.add(rbCatCefuroxima, c);
        
        //Inserindo um JPanel para dar um espaço em branco entre os paineis
        c.gridx++;
        // After nine columns c.gridx is 9, so this spacer sits alone at column 9, row 4. Nothing
        // else occupies row 4, and that empty row opens the gap before the block at row 5. The
        // spacer row must stay one past the block's last CAT row.
        c.gridy = 4;
        JPanel pnlAux = new JPanel();
        // The 650 minimum width only counts when GridBagLayout falls back to minimum sizes. In
        // that case the zero height keeps the spacer from forcing a taller gap.
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // Second block: rows 5 to 8 in the same nine-column pattern, with its spacer at row 9.
        c.gridy = 5;
        c.gridx = 0;
        panelVitek2.add(lblPiperacilinaTazobactam, c);
        c.gridy++;
        panelVitek2.add(rbMicPiperacilinaTazobactam, c);
        c.gridy++;
        panelVitek2.add(rbDiamPiperacilinaTazobactam, c);
        c.gridy++;
        panelVitek2.add(rbCatPiperacilinaTazobactam, c);
        
        c.gridx++;
        c.gridy = 5;
        panelVitek2.add(lblCiprofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbMicCiprofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamCiprofloxacina, c);        
        c.gridy++;
        panelVitek2.add(rbCatCiprofloxacina, c);        
                
        c.gridx++;
        c.gridy = 5;        
        panelVitek2.add(lblColistina, c);
        c.gridy++;
        panelVitek2.add(rbMicColistina, c);
        c.gridy++;
        panelVitek2.add(rbDiamColistina, c);
        c.gridy++;
        panelVitek2.add(rbCatColistina, c);
        
        c.gridx++;
        c.gridy = 5;        
        panelVitek2.add(lblErtapenem, c);
        c.gridy++;
        panelVitek2.add(rbMicErtapenem, c);
        c.gridy++;
        panelVitek2.add(rbDiamErtapenem, c);        
        c.gridy++;
        panelVitek2.add(rbCatErtapenem, c);
        
        c.gridx++;
        c.gridy = 5;      
        panelVitek2.add(lblGentamicina, c);
        c.gridy++;
        panelVitek2.add(rbMicGentamicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamGentamicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatGentamicina, c);
        
        c.gridx++;
        c.gridy = 5;
        panelVitek2.add(lblImipenem, c);        
        c.gridy++;
        panelVitek2.add(rbMicImipenem, c);
        c.gridy++;
        panelVitek2.add(rbDiamImipenem, c);   
        c.gridy++;
        panelVitek2.add(rbCatImipenem, c);
        
        c.gridx++;
        c.gridy = 5;  
        panelVitek2.add(lblMeropenem, c);
        c.gridy++;
        panelVitek2.add(rbMicMeropenem, c);
        c.gridy++;
        panelVitek2.add(rbDiamMeropenem, c);        
        c.gridy++;
        panelVitek2.add(rbCatMeropenem, c);
        
        c.gridx++;
        c.gridy = 5;  
        panelVitek2.add(lblTigeciclina, c);
        c.gridy++;
        panelVitek2.add(rbMicTigeciclina, c);
        c.gridy++;
        panelVitek2.add(rbDiamTigeciclina, c);        
        c.gridy++;
        panelVitek2.add(rbCatTigeciclina, c);
        
        c.gridx++;
        c.gridy = 5; 
        panelVitek2.add(lblBenzilpencilina, c);
        c.gridy++;
        panelVitek2.add(rbMicBenzilpencilina, c);
        c.gridy++;
        panelVitek2.add(rbDiamBenzilpencilina, c);
        c.gridy++;
        panelVitek2.add(rbCatBenzilpencilina, c);
        
        // Inserindo outro JPanel para dar espaço
        c.gridx++;
        c.gridy = 9;
        pnlAux = new JPanel();
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // Third block: rows 10 to 13, with its spacer at row 14.
        c.gridy = 10;
        c.gridx = 0;
        
        panelVitek2.add(lblTrimetoprimSulfametoxazol, c);
        c.gridy++;
        panelVitek2.add(rbMicTrimetoprimSulfametoxazol, c);
        c.gridy++;
        panelVitek2.add(rbDiamTrimetoprimSulfametoxazol, c);        
        c.gridy++;
        panelVitek2.add(rbCatTrimetoprimSulfametoxazol, c);        
                
        c.gridx++;
        c.gridy = 10;        
        panelVitek2.add(lblClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbMicClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbCatClindamicina, c);
        
        c.gridx++;
        c.gridy = 10;        
        panelVitek2.add(lblDaptomicina, c);
        c.gridy++;
        panelVitek2.add(rbMicDaptomicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamDaptomicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatDaptomicina, c);
        
        c.gridx++;
        c.gridy = 10;      
        panelVitek2.add(lblEritromicina, c);
        c.gridy++;
        panelVitek2.add(rbMicEritromicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamEritromicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatEritromicina, c);
        
        c.gridx++;
        c.gridy = 10;  
        panelVitek2.add(lblLevofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbMicLevofloxacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamLevofloxacina, c);        
        c.gridy++;
        panelVitek2.add(rbCatLevofloxacina, c);
        
        c.gridx++;
        c.gridy = 10;  
        panelVitek2.add(lblLinezolid, c);
        c.gridy++;
        panelVitek2.add(rbMicLinezolid, c);
        c.gridy++;
        panelVitek2.add(rbDiamLinezolid, c);        
        c.gridy++;
        panelVitek2.add(rbCatLinezolid, c);
        
        c.gridx++;
        c.gridy = 10; 
        panelVitek2.add(lblNitrofurantoina, c);
        c.gridy++;
        panelVitek2.add(rbMicNitrofurantoina, c);
        c.gridy++;
        panelVitek2.add(rbDiamNitrofurantoina, c);
        c.gridy++;
        panelVitek2.add(rbCatNitrofurantoina, c);
        
        c.gridx++;
        c.gridy = 10; 
        panelVitek2.add(lblOxacilina, c);
        c.gridy++;
        panelVitek2.add(rbMicOxacilina, c);
        c.gridy++;
        panelVitek2.add(rbDiamOxacilina, c);
        c.gridy++;
        panelVitek2.add(rbCatOxacilina, c);
        
        c.gridx++;
        c.gridy = 10; 
        panelVitek2.add(lblPrulifloxacina, c);
        c.gridy++;
        panelVitek2.add(rbMicPrulifloxacina, c);
        c.gridy++;
        panelVitek2.add(rbDiamPrulifloxacina, c);
        c.gridy++;
        panelVitek2.add(rbCatPrulifloxacina, c);
        
        //Inserindo um JPanel para dar um espaço em branco entre os paineis
        c.gridx++;
        c.gridy = 14;
        pnlAux = new JPanel();
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // Fourth block: rows 15 to 18, with its spacer at row 19.
        c.gridy = 15;
        c.gridx = 0;
        panelVitek2.add(lblScreeningCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbMicScreeningCefoxitina, c);
        c.gridy++;
        panelVitek2.add(rbDiamScreeningCefoxitina, c);        
        c.gridy++;
        panelVitek2.add(rbCatScreeningCefoxitina, c);        
                
        c.gridx++;
        c.gridy = 15;        
        panelVitek2.add(lblRifampicina, c);
        c.gridy++;
        panelVitek2.add(rbMicRifampicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamRifampicina, c);
        c.gridy++;
        panelVitek2.add(rbCatRifampicina, c);
        
        c.gridx++;
        c.gridy = 15;        
        panelVitek2.add(lblTeicoplanina, c);
        c.gridy++;
        panelVitek2.add(rbMicTeicoplanina, c);
        c.gridy++;
        panelVitek2.add(rbDiamTeicoplanina, c);        
        c.gridy++;
        panelVitek2.add(rbCatTeicoplanina, c);
        
        c.gridx++;
        c.gridy = 15;      
        panelVitek2.add(lblVancomicina, c);
        c.gridy++;
        panelVitek2.add(rbMicVancomicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamVancomicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatVancomicina, c);
        
        c.gridx++;
        c.gridy = 15;  
        panelVitek2.add(lblAnfotericinaB, c);
        c.gridy++;
        panelVitek2.add(rbMicAnfotericinaB, c);
        c.gridy++;
        panelVitek2.add(rbDiamAnfotericinaB, c);        
        c.gridy++;
        panelVitek2.add(rbCatAnfotericinaB, c);
        
        c.gridx++;
        c.gridy = 15;  
        panelVitek2.add(lblCaspofungina, c);
        c.gridy++;
        panelVitek2.add(rbMicCaspofungina, c);
        c.gridy++;
        panelVitek2.add(rbDiamCaspofungina, c);        
        c.gridy++;
        panelVitek2.add(rbCatCaspofungina, c);
        
        c.gridx++;
        c.gridy = 15; 
        panelVitek2.add(lblFluconazol, c);
        c.gridy++;
        panelVitek2.add(rbMicFluconazol, c);
        c.gridy++;
        panelVitek2.add(rbDiamFluconazol, c);
        c.gridy++;
        panelVitek2.add(rbCatFluconazol, c);
        
        c.gridx++;
        c.gridy = 15; 
        panelVitek2.add(lblMicafungina, c);
        c.gridy++;
        panelVitek2.add(rbMicMicafungina, c);
        c.gridy++;
        panelVitek2.add(rbDiamMicafungina, c);
        c.gridy++;
        panelVitek2.add(rbCatMicafungina, c);
        
        c.gridx++;
        c.gridy = 15; 
        panelVitek2.add(lblVoriconazol, c);
        c.gridy++;
        panelVitek2.add(rbMicVoriconazol, c);
        c.gridy++;
        panelVitek2.add(rbDiamVoriconazol, c);
        c.gridy++;
        panelVitek2.add(rbCatVoriconazol, c);
        
        //Inserindo um JPanel para dar um espaço em branco entre os paineis
        c.gridx++;
        c.gridy = 19;
        pnlAux = new JPanel();
        pnlAux.setMinimumSize(new Dimension(650,0));
        panelVitek2.add(pnlAux, c);
        
        // The last block has a single column at rows 20 to 23.
        c.gridy = 20;
        c.gridx = 0;
        panelVitek2.add(lblResistenciaClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbMicResistenciaClindamicina, c);
        c.gridy++;
        panelVitek2.add(rbDiamResistenciaClindamicina, c);        
        c.gridy++;
        panelVitek2.add(rbCatResistenciaClindamicina, c);        
        
        c.gridx++;
                
        JPanel pnl = new JPanel();
        c.gridx = 0;
        // Moves to row 24, just below the last CAT button.
        c.gridy++;
        
        // This filler takes all of weighty, so extra height goes to the bottom row and the grid
        // stays pinned to the top left (anchor NORTHWEST, every other cell weighty 0). Without it
        // GridBagLayout centers the whole grid vertically.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        // The filler spans columns 0 to 5 only. The narrower span does not change how it absorbs
        // the vertical slack.
        c.gridwidth = 6;
        panelVitek2.add(pnl, c);
    }
    
    
    /**
     * A single column with one field per row, rows 0 to 10. A filler at row 11 then takes the
     * spare height, the same way as in montaPanelVitek2.
     */
    private void montaPanelIcap6000() {
 //montando o panelIcap600 
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        
        panelIcap600.add(method, c);
        c.gridy++;
        panelIcap600.add(user_name, c);
        c.gridy++;
        panelIcap600.add(comment, c);
        c.gridy++;
        panelIcap600.add(customID1, c);
        c.gridy++;
        panelIcap600.add(customID2, c);
        c.gridy++;
        panelIcap600.add(customID3, c);
        c.gridy++;
        
        panelIcap600.add(run_time, c);
        c.gridy++;
        panelIcap600.add(sample_type, c);        
        c.gridy++;
        panelIcap600.add(mode, c);
        c.gridy++;
        panelIcap600.add(corr_factor, c);
        c.gridy++;
        panelIcap600.add(repeats, c);
        
        JPanel pnl = new JPanel();
        c.gridx = 0;
        c.gridy++;
        
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 6;
        panelIcap600.add(pnl, c);
    }
    
    /**
     * Builds one tab: the order label and text field go in the header cell, then the buttons are
     * laid out in three columns starting at row 1. The order of the varargs decides which column
     * each button ends up in.
     */
    private void adicionaAbaMicrosScan(JPanel panel, JLabel labelOrdem, JTextField textOrdem, RRadioButton... radioButtons) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The top inset of -32 pulls the order label up by 32 pixels, into the space above row 0.
        // The text field reuses the same cell (0,0) and the same negative inset.
        c.insets = new Insets(-32, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        panel.add(labelOrdem, c);
        // A left inset of 50 shifts the text field right inside the shared cell, so it sits beside
        // the label instead of on top of it. A label wider than 50 pixels would overlap the field.
        c.insets = new Insets(-32, 50, 0, 0);
        panel.add(textOrdem, c);

        c.gridx = 0;
        c.gridy = 1;        
        c.weightx = 1;
        c.gridwidth = 1;
        // Insets go back to zero here so the radio button rows do not inherit the -32 and 50
        // offsets of the header.
        c.insets = new Insets(0, 0, 0, 0);
        // The buttons are split into three columns by index: 0 to 16 in column 0, 17 to 33 in
        // column 1, and 34 to the end in column 2. With 40 buttons the last column gets indices 34
        // to 39. The array must hold at least 34 entries, or the loop in adicionaFaixa throws
        // ArrayIndexOutOfBoundsException. With exactly 34 the third column stays empty.
        adicionaFaixa(panel, c, 0, 17, radioButtons);
        
        c.gridx = 1;
        c.gridy = 1;        
        c.weightx = 1;
        adicionaFaixa(panel, c, 17, 34, radioButtons);
        
        c.gridx = 2;
        c.gridy = 1;        
        c.weightx = 1;
        adicionaFaixa(panel, c, 34, radioButtons.length, radioButtons);
    }
    // </editor-fold>
    
    private void adicionaFaixa(JPanel microScanMedicamento, GridBagConstraints c, int posIni, int posFim, RRadioButton... radioButtons) {
        // The range is half-open: posIni is included and posFim is excluded. If posIni >= posFim
        // nothing is added. The same constraints object goes to every call, so where each button
        // lands depends on how adicionaCampoMicroScan uses and changes c.
        for (int i = posIni; i < posFim; i++) {
            adicionaCampoMicroScan(microScanMedicamento, radioButtons[i], c);
        }
    
    }

	
}
