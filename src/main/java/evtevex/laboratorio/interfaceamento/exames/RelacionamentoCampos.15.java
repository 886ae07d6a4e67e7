package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that lists one radio button per result field, grouped by exam type in GridBagLayout
 * panels. The second constructor argument of each urine button is the same string its tooltip
 * shows as the XML field name, so the two must be changed together.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener
{

    JPanel urinaPanel = new JPanel(new GridBagLayout());

    JPanel coagulacaoPanel = new JPanel(new GridBagLayout());


    /**
     * A new urine button shows up only once it is added in configuraAbaUrina and given a tooltip
     * in setToolTipTextAjudaUrina; declaring the field alone does not place it.
     */
    RRadioButton urina_san = new RRadioButton("Sangue", "SAN");

    RRadioButton urina_san_float = new RRadioButton("Sangue decimal", "BLD2");

    RRadioButton urina_bil = new RRadioButton("Bilirrubina", "BIL");

    RRadioButton urina_bil_float = new RRadioButton("Bilirrubina decimal", "BIL2");

    RRadioButton urina_uro = new RRadioButton("Urobilinogênio", "URO");

    RRadioButton urina_uro_float = new RRadioButton("Urobilinogênio decimal", "URO2");

    RRadioButton urina_cet = new RRadioButton("Cetona", "CET");

    RRadioButton urina_cet_float = new RRadioButton("Cetona decimal", "KET2");

    RRadioButton urina_pro = new RRadioButton("Proteína", "PRO");

    RRadioButton urina_pro_float = new RRadioButton("Proteína decimal", "PRO2");

    RRadioButton urina_nit = new RRadioButton("Nitrito", "NIT");

    RRadioButton urina_nit_float = new RRadioButton("Nitrito decimal", "NIT2");

    RRadioButton urina_gli = new RRadioButton("Glicose", "GLI");

    RRadioButton urina_gli_float = new RRadioButton("Glicose decimal", "GLU2");

    RRadioButton urina_ph = new RRadioButton("pH", "p.H");

    RRadioButton urina_ph_float = new RRadioButton("pH decimal", "PH2");

    RRadioButton urina_den = new RRadioButton("Densidade", "DEN");

    RRadioButton urina_den_float = new RRadioButton("Densidade decimal", "SG2");

    RRadioButton urina_leu = new RRadioButton("Leucócito", "LEU");

    RRadioButton urina_leu_float = new RRadioButton("Leucócito decimal", "LEU2");

    RRadioButton urina_vtc = new RRadioButton("VTC (Vitamina C)", "VTC");

    RRadioButton urina_cre = new RRadioButton("Creatinina", "CRE");

    RRadioButton urina_cre_float = new RRadioButton("Creatinina decimal", "CRE2");

    RRadioButton urina_alb = new RRadioButton("Albumina", "ALB");

    RRadioButton urina_alb_float = new RRadioButton("Albumina decimal", "ALB2");

    RRadioButton urina_rt = new RRadioButton("RT", "RT");

    RRadioButton urina_vtc_float = new RRadioButton("VTC decimal", "VTC2");

    RRadioButton urina_col = new RRadioButton("Coloração", "COL");

    RRadioButton urina_asp = new RRadioButton("Aspecto", "ASP");

    RRadioButton urina_asp_uriscan_pro2 = new RRadioButton("Aspecto (Uriscan PRO 2)", "CLA");

    RRadioButton urina_ubg = new RRadioButton("Urobilinogênio (UBG)", "UBG");

    RRadioButton urina_ery = new RRadioButton("Eritrocitos", "ERY");

    RRadioButton urina_flag = new RRadioButton("Flags", "flag");

    RRadioButton urina_ph_dirui = new RRadioButton("pH (Dirui H300 - pH)", "pH");

    RRadioButton urina_vc = new RRadioButton("Ácido ascórbico", "VC");

    RRadioButton urina_vc_float = new RRadioButton("Ácido ascórbico decimal", "VC2");

    RRadioButton urina_san_cruz = new RRadioButton("Sangue cruz (Urocheck 200)", "SAN_CRUZ");

    RRadioButton urina_bil_cruz = new RRadioButton("Bilirrubina cruz (Urocheck 200)", "BIL_CRUZ");

    RRadioButton urina_cet_cruz = new RRadioButton("Cetona cruz (Urocheck 200)", "KET_CRUZ");

    RRadioButton urina_pro_cruz = new RRadioButton("Proteína cruz (Urocheck 200)", "PRO_CRUZ");

    RRadioButton urina_gli_cruz = new RRadioButton("Glicose cruz (Urocheck 200)", "GLI_CRUZ");


    /**
     * The coagulation buttons appear top to bottom in the order montaPanelCoagulacao adds them,
     * not in declaration order.
     */
    RRadioButton coag_time      = new RRadioButton("Time", "time");

    RRadioButton coag_ratio     = new RRadioButton("Ratio", "ratio");

    RRadioButton coag_inr       = new RRadioButton("INR", "inr");

    RRadioButton coag_activity  = new RRadioButton("Activity", "acl_activity");

    RRadioButton coag_concentration = new RRadioButton("Concentration", "concentration");

    RRadioButton coagAtividadeConcentracao = new RRadioButton("Percentagem da atividade/concentração", "ativiade_concentracao");

    RRadioButton coagFibrinogenioDerivado = new RRadioButton("Fribrinogênio Derivado", "dFbg");


    /**
     * Builds a single column of coagulation buttons, one per row, and then adds an empty filler
     * panel below them so the buttons stay packed at the top.
     */
    private void montaPanelCoagulacao()
    {
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;

        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;

        c.gridy = 0;

        c.weightx = 1.0;

        c.weighty = 0.0;

        c.gridwidth = 1;

        c.gridheight = 1;

        coagulacaoPanel.add(coag_time, c); c.gridy++;
        coagulacaoPanel.add(coag_ratio, c); c.gridy++;
        coagulacaoPanel.add(coag_inr, c); c.gridy++;
        coagulacaoPanel.add(coag_activity, c); c.gridy++;
        coagulacaoPanel.add(coag_concentration, c); c.gridy++;
        coagulacaoPanel.add(coagAtividadeConcentracao, c); c.gridy++;
        // The last button is added without moving gridy, so the increment below is what puts the
        // filler under it instead of on top of it.
        coagulacaoPanel.add(coagFibrinogenioDerivado, c);

        JPanel pnl = new JPanel();

        c.gridx = 0;

        c.gridy++;

        c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.0;

        // The filler is the only cell here with weighty above zero, so it takes all spare height
        // and the NORTHWEST anchored rows above it keep their preferred size.
        c.weighty = 1.0;

        c.gridwidth = 6;



        coagulacaoPanel.add(pnl, c);
    }


    /**
     * Lays out the urine buttons in four columns. Each column restarts at gridy 0, so rows in
     * different columns line up by position, not by exam. No cell here has weighty above zero, so
     * GridBagLayout keeps the grid at its preferred height and centres it in any extra space.
     */
    private void configuraAbaUrina()
    {
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;

        c.anchor = GridBagConstraints.NORTHWEST;

        c.gridx = 0;

        c.gridy = 0;


        // The first rows use zero horizontal weight. GridBagLayout takes a column's weight from
        // the largest weightx among its cells, so once line 201 sets 1.0, column 0 also shares
        // extra width.
        c.weightx = 0.0;

        c.weighty = 0.0;

        c.gridwidth = 1;

        c.gridheight = 1;

        urinaPanel.add(urina_san, c);   c.gridy++;
        urinaPanel.add(urina_bil, c);   c.gridy++;
        urinaPanel.add(urina_uro, c);   c.gridy++;
        urinaPanel.add(urina_cet, c);   c.gridy++;
        urinaPanel.add(urina_pro, c);   c.gridy++;
        urinaPanel.add(urina_nit, c);   c.gridy++;
        urinaPanel.add(urina_gli, c);   c.gridy++;
        urinaPanel.add(urina_ph, c);    c.gridy++;
        urinaPanel.add(urina_den, c);   c.gridy++;
        urinaPanel.add(urina_leu, c);   c.gridy++;
        urinaPanel.add(urina_vtc, c);   c.gridy++;
        urinaPanel.add(urina_ery, c);   c.gridy++;
        urinaPanel.add(urina_flag, c);  c.gridy++;
        urinaPanel.add(urina_col, c);   c.gridy++;
        // This add leaves gridy unchanged, so the rows that follow increment before adding.
        // Dropping that increment would put two buttons in the same cell.
        urinaPanel.add(urina_ubg, c);
        c.weightx = 1.;

        c.weighty = 0.;

        c.gridy++;  urinaPanel.add(urina_ph_dirui, c); c.gridy++;
        urinaPanel.add(urina_vc, c);
        c.gridy++;
        urinaPanel.add(urina_pro_cre_pc, c); c.gridy++;
        urinaPanel.add(urina_rbc_visual, c); c.gridy ++;
        urinaPanel.add(urina_wbc_visual, c); c.gridy ++;
        urinaPanel.add(urina_wbc_aglo_visual, c);

        // Column 1 starts over at row 0 next to column 0. Switching to fill BOTH lets each button
        // fill a row that a taller cell in another column has made higher.
        c.gridx = 1; c.gridy = 0; c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.;

        c.weighty = 0.;

        urinaPanel.add(urina_cre, c); c.gridy++;
        urinaPanel.add(urina_alb, c); c.gridy++;
        urinaPanel.add(urina_rt, c);  c.gridy++;
        urinaPanel.add(urina_san_float, c);     c.gridy++;
        urinaPanel.add(urina_bil_float, c);     c.gridy++;
        urinaPanel.add(urina_uro_float, c);     c.gridy++;
        urinaPanel.add(urina_cet_float, c);     c.gridy++;
        urinaPanel.add(urina_pro_float, c);     c.gridy++;
        urinaPanel.add(urina_nit_float, c);     c.gridy++;
        urinaPanel.add(urina_gli_float, c);     c.gridy++;
        urinaPanel.add(urina_ph_float, c);      c.gridy++;
        urinaPanel.add(urina_den_float, c);     c.gridy++;
        urinaPanel.add(urina_leu_float, c);     c.gridy++;
        urinaPanel.add(urina_vtc_float, c);     c.gridy++;
        urinaPanel.add(urina_cre_float, c);     c.gridy++;
        urinaPanel.add(urina_alb_float, c);     c.gridy++;
        urinaPanel.add(urina_vc_float, c);      c.gridy++;
        urinaPanel.add(urina_pro_cre_ac, c); c.gridy++;
        urinaPanel.add(urina_cel_epi_esc_vis, c); c.gridy++;
        urinaPanel.add(urina_cel_tran_esc_vis, c); c.gridy++;
        urinaPanel.add(urina_cel_tub_r_visual, c);

        c.gridx = 2; c.gridy = 0;  c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.;

        c.weighty = 0.;

        urinaPanel.add(urina_san_cruz, c); c.gridy++;
        urinaPanel.add(urina_bil_cruz, c); c.gridy++;
        urinaPanel.add(urina_cet_cruz, c); c.gridy++;
        urinaPanel.add(urina_pro_cruz, c); c.gridy++;
        urinaPanel.add(urina_gli_cruz, c); c.gridy++;
        urinaPanel.add(urina_leu_cruz, c); c.gridy++;
        urinaPanel.add(urina_uro_cruz, c); c.gridy++;
        // The last add in this group also leaves gridy on its row, which is why each line below
        // increments first.
        urinaPanel.add(urina_id, c);

        // This only sets tooltip text and never touches constraints, so its place among the adds
        // does not change the grid.
        setToolTipTextAjudaUrina();

        c.gridy++; urinaPanel.add(urina_hemacia, c);  //Hemácia (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_ec, c);       //Células de endotélio capilar (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_cast, c);     //Cilindro (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_bact, c);     //Bactéria (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_path_cast, c);    //Cilindro patológico (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_src, c);        //Cristais (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_sperm, c);      //Espermatozóide (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_x_tal, c);      //Cristais X (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_ylc, c);       //Yeast-like cyst (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_wbc_aglo, c); //Glóbulos brancos aglomerados (uriscan Pro 2)
        c.gridy++; urinaPanel.add(urina_cil_hia_vis, c); //Cilindro hialino (Aspecto visual)
        c.gridy++; urinaPanel.add(urina_muco_vis, c); //Muco (Aspecto visual)
        c.gridy++; urinaPanel.add(urina_bac_vis, c); //Bactéria (Aspecto visual)

        // Column 3 goes back to the post-increment pattern: each line adds and then moves to the
        // next row.
        c.gridx = 3; c.gridy = 0;  c.fill = GridBagConstraints.BOTH;

        c.weightx = 1.;

        c.weighty = 0.;


        urinaPanel.add(urina_cond, c); c.gridy++; //Condutividade (H300)
        urinaPanel.add(urina_mucus, c);  c.gridy++; //Mucus (H300)
        urinaPanel.add(urina_wbc, c);  c.gridy++; //WBC (H300)
        urinaPanel.add(urina_rbc, c); c.gridy++; //RBC (H300)
        urinaPanel.add(urina_fonte, c); c.gridy++;
        urinaPanel.add(urina_sEDchAnalysisUrineVolume, c); c.gridy++;
        urinaPanel.add(urina_sEDchRawDataCount, c);    c.gridy++;
        urinaPanel.add(urina_bACchRawDataCount, c);  c.gridy ++;
        urinaPanel.add(urina_TotalNumberofSEDchParticle, c); c.gridy ++;
        urinaPanel.add(urina_TotalNumberofBACchParticle, c); c.gridy ++;
        urinaPanel.add(urina_cloud, c); c.gridy ++;
        urinaPanel.add(urina_asp, c); c.gridy++; //Aspecto
        urinaPanel.add(urina_asp_uriscan_pro2, c); c.gridy ++; //Aspecto Uriscan Pro 2
        urinaPanel.add(urina_epi_esc, c); c.gridy ++; //Célula epitelial escamosa
        urinaPanel.add(urina_epi_nao_esc, c); c.gridy ++; //Célula epitelial não escamosa
        urinaPanel.add(urina_trans_esc, c);   c.gridy ++; //Célula transicional escamosas
        urinaPanel.add(urina_cel_tub_r, c);     c.gridy ++; //Célula do tubo renal
        urinaPanel.add(urina_cilin, c);       c.gridy ++; //Cilindro
        urinaPanel.add(urina_lev_vis, c);     c.gridy ++; //Levedura (Aspecto visual)
        urinaPanel.add(urina_esp_vis, c);     c.gridy ++; //Espermatozóide (Aspecto visual)
        urinaPanel.add(urina_cil_vis, c);     //Cilindro (Aspecto visual)
    }



    /**
     * Sets one tooltip per urine button. Each string is the button's XML field name and matches
     * its constructor argument, for example urina_den_float with "SG2".
     */
    private void setToolTipTextAjudaUrina()
    {
        configurarTooltips(urina_san, "SAN");
        configurarTooltips(urina_san_float, "BLD2");
        configurarTooltips(urina_bil, "BIL");
        configurarTooltips(urina_bil_float, "BIL2");
        configurarTooltips(urina_uro, "URO");
        configurarTooltips(urina_uro_float, "URO2");
        configurarTooltips(urina_cet, "CET");
        configurarTooltips(urina_cet_float, "KET2");
        configurarTooltips(urina_pro, "PRO");
        configurarTooltips(urina_pro_float, "PRO2");
        configurarTooltips(urina_nit, "NIT");
        configurarTooltips(urina_nit_float, "NIT2");
        configurarTooltips(urina_gli, "GLI");
        configurarTooltips(urina_gli_float, "GLU2");
        configurarTooltips(urina_ph, "p.H");
        configurarTooltips(urina_ph_float, "PH2");
        configurarTooltips(urina_den, "DEN");
        configurarTooltips(urina_den_float, "SG2");
        configurarTooltips(urina_leu, "LEU");
        configurarTooltips(urina_leu_float, "LEU2");
        configurarTooltips(urina_vtc, "VTC");
        configurarTooltips(urina_cre, "CRE");
        configurarTooltips(urina_alb, "ALB");
        configurarTooltips(urina_rt, "RT");
        configurarTooltips(urina_vtc_float, "VTC2");
        configurarTooltips(urina_col, "COL");
        configurarTooltips(urina_asp, "ASP");
        configurarTooltips(urina_asp_uriscan_pro2, "CLA");
        configurarTooltips(urina_ubg, "UBG");
        configurarTooltips(urina_ubg_flt, "UBG");
        configurarTooltips(urina_ery, "ERY");
        configurarTooltips(urina_flag, "flag");
        configurarTooltips(urina_ph_dirui, "pH");
        configurarTooltips(urina_vc, "VC");
        configurarTooltips(urina_vc_float, "VC2");
        configurarTooltips(urina_san_cruz, "SAN_CRUZ");
        configurarTooltips(urina_bil_cruz, "BIL_CRUZ");
        configurarTooltips(urina_cet_cruz, "KET_CRUZ");
        configurarTooltips(urina_pro_cruz, "PRO_CRUZ");
        configurarTooltips(urina_gli_cruz, "GLI_CRUZ");
        configurarTooltips(urina_leu_cruz, "LEU_CRUZ");
        configurarTooltips(urina_uro_cruz, "URO_CRUZ");
        configurarTooltips(urina_pro_cre_pc, "PRO_CRE_PC");
        configurarTooltips(urina_pro_cre_ac, "PRO_CRE_AC");
        configurarTooltips(urina_epi_esc, "EPI_ESC");
        configurarTooltips(urina_epi_nao_esc, "EPI_NAO_ESC");
        configurarTooltips(urina_trans_esc, "TRANS_ESC");
        configurarTooltips(urina_cel_tub_r, "CEL_TUB_R");
        configurarTooltips(urina_cilin, "CILIN");
        configurarTooltips(urina_wbc_aglo, "WBC_AGLO");
        configurarTooltips(urina_rbc_visual, "RBC_VISUAL");
        configurarTooltips(urina_wbc_visual, "WBC_VISUAL");
        configurarTooltips(urina_wbc_aglo_visual, "WBC_AGLO_VIS");
        configurarTooltips(urina_cel_epi_esc_vis, "CEL_EPI_ESC_VIS");
        configurarTooltips(urina_cel_tran_esc_vis, "CEL_TRAN_ESC_VIS");
        configurarTooltips(urina_cel_tub_r_visual, "CEL_TUB_R_VIS");
        configurarTooltips(urina_cil_hia_vis, "CIL_HIA_VIS");
        configurarTooltips(urina_muco_vis, "MUCO_VIS");
        configurarTooltips(urina_bac_vis, "BAC_VIS");
        configurarTooltips(urina_lev_vis, "LEV_VIS");
        configurarTooltips(urina_esp_vis, "ESP_VIS");
        configurarTooltips(urina_cil_vis, "CIL_VIS");
    }



    /**
     * Shows the XML field name when hovering over a button. For example, "SAN" produces "Nome do
     * campo no xml SAN", and a null name is formatted as the text "null".
     */
    private void configurarTooltips(RRadioButton button, String xmlField)
    {
        button.setToolTipText(String.format("Nome do campo no xml %s", xmlField));
    }



    /**
     * Fills the given panel with two columns of area fields and a spanning filler. It overwrites
     * every constraint it uses on c and leaves c with gridwidth 2, fill BOTH and both weights 1.0,
     * so a caller reusing c afterwards gets those values.
     */
    private void montaPanelVariant2Area(GridBagConstraints c, JPanel panel)
    {
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;

        c.gridx = 0;
        // posY++ passes the current row and then advances it, so the 17 fields below occupy rows 0
        // to 16 of column 0.
        int posY = 0;
        addPanel(c, panel, variant2_area_A0, posY++);
        addPanel(c, panel, variant2_area_A1a, posY++);
        addPanel(c, panel, variant2_area_A1b, posY++);
        addPanel(c, panel, variant2_area_A1c, posY++);
        addPanel(c, panel, variant2_area_A1cIFCC, posY++);
        addPanel(c, panel, variant2_area_A1cJDS, posY++);
        addPanel(c, panel, variant2_area_A1cMono_S, posY++);
        addPanel(c, panel, variant2_area_A2, posY++);
        addPanel(c, panel, variant2_area_Ao, posY++);
        addPanel(c, panel, variant2_area_C, posY++);
        addPanel(c, panel, variant2_area_D, posY++);
        addPanel(c, panel, variant2_area_E_D, posY++);
        addPanel(c, panel, variant2_area_F, posY++);
        addPanel(c, panel, variant2_area_S, posY++);
        addPanel(c, panel, variant2_area_CHb, posY++);
        addPanel(c, panel, variant2_area_LA1c, posY++);
        addPanel(c, panel, variant2_area_LA1c_CHb, posY++);

        // Resetting to row 0 with gridx 1 puts the second column beside the first rather than
        // below it. Its 16 fields take rows 0 to 15.
        posY = 0;
        c.gridx = 1;
        addPanel(c, panel, variant2_area_P1, posY++);
        addPanel(c, panel, variant2_area_P2, posY++);
        addPanel(c, panel, variant2_area_P3, posY++);
        addPanel(c, panel, variant2_area_P4, posY++);
        addPanel(c, panel, variant2_area_UnknownN, posY++);
        addPanel(c, panel, variant2_area_C_Window, posY++);
        addPanel(c, panel, variant2_area_D_Window, posY++);
        addPanel(c, panel, variant2_area_E_Window, posY++);
        addPanel(c, panel, variant2_area_S_Window, posY++);
        addPanel(c, panel, variant2_area_E_D_Window, posY++);
        addPanel(c, panel, variant2_area_Variant_Window, posY++);
        addPanel(c, panel, variant2_area_total, posY++);
        addPanel(c, panel, hlc723_area_h_fp, posY++);
        addPanel(c, panel, hlc723_area_h_v0 ,posY++);
        addPanel(c, panel, hlc723_area_h_v1 ,posY++);
        addPanel(c, panel, hlc723_area_h_v2 ,posY++);

        c.gridx = 0;
        c.gridy = posY++;
        c.gridwidth = 2;

        // The filler spans both columns and is the only cell with weighty 1.0, so it absorbs the
        // panel's spare space and the NORTHWEST anchored rows stay at the top.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        panel.add(new JPanel(), c);
    }

}
