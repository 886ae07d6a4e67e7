package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that lays out option buttons in groups: hemogram parameters, SDS 7500 result fields per
 * target, and Petrifilm counts. Each group's panel uses GridBagLayout with one option per grid
 * cell.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener
{

  /**
   * montaPanelSDS7500 fills this panel as four columns of sixteen rows, one column per target,
   * with a filler row underneath.
   */
  JPanel sds7500Panel  = new JPanel(new GridBagLayout() );
  
  /**
   * These are plain labels, not selectable options; they only get tooltips in
   * setToolTipsHemograma.
   */
  JLabel hemo_reticulocitos_lab      = new JLabel("RETIC - Reticulócitos");
  JLabel hemo_lic_lab                = new JLabel("LIC - Grande células imaturas");
  JLabel hemo_pmn_lab                = new JLabel("PMN");
  JLabel hemo_neu_bf_lab             = new JLabel("NEU-BF");
  JLabel hemo_mn_lab                 = new JLabel("MN");
  JLabel hemo_aly_lab                = new JLabel("ALY");
  JLabel hemo_nrbc_lab               = new JLabel("NRBC");
  JLabel hemo_eos_bf_lab             = new JLabel("EOS-BF");
  JLabel hemo_inr_lab                = new JLabel("INR");

  /**
   * Each button takes its display text plus a short lowercase key that is kept apart from that
   * text, so rewording the text leaves the key unchanged.
   */
  RRadioButton hemo_hemacias         = new RRadioButton("RBC - Hemácias (Eritrócitos)",          "hemacias");
  RRadioButton hemo_hemoglob         = new RRadioButton("HGB - Hemoglobina",                     "hgb");
  RRadioButton hemo_hematocr         = new RRadioButton("HCT - Hematócrito",                     "hct");
  RRadioButton hemo_vcm              = new RRadioButton("V.C.M.",                                "vcm");
  RRadioButton hemo_hcm              = new RRadioButton("H.C.M.",                                "hcm");
  RRadioButton hemo_chcm             = new RRadioButton("C.H.C.M.",                              "chcm");
  RRadioButton hemo_mchc             = new RRadioButton("M.C.H.C.",                              "mchc");
  RRadioButton hemo_rdw              = new RRadioButton("R.D.W.",                                "rdw");
  RRadioButton hemo_rdwa             = new RRadioButton("R.D.W.A",                               "rdwa");
  RRadioButton hemo_hdw              = new RRadioButton("H.D.W.",                                "hdw");
  RRadioButton hemo_rdw_sd           = new RRadioButton("R.D.W. SD",                             "rdw_sd");
  RRadioButton hemo_rdw_cv           = new RRadioButton("R.D.W. CV",                             "rdw_cv");
  
  RRadioButton hemo_plaquetas          = new RRadioButton("PLT - Plaquetas",                             "plaquetas");
  RRadioButton hemo_plaquetas_relacao  = new RRadioButton("LP_CR - Relação da concentração de plaquetas",            "lpcr");
  RRadioButton hemo_vpm                = new RRadioButton("V.P.M.",                                                      "vpm");
  RRadioButton hemo_pct                = new RRadioButton("P.C.T.",                                                      "pct");
  RRadioButton hemo_tht                = new RRadioButton("T.H.T.",                                                      "tht");
  RRadioButton hemo_pdw                = new RRadioButton("P.D.W.",                                                      "pdw");

  RRadioButton hemo_gain_las_diff    = new RRadioButton("Angulo baixo WBC(Diff) valor ganho calib.",     "gain_las_diff");
  RRadioButton hemo_gain_mas_diff    = new RRadioButton("Angulo alto WBC(Diff) valor ganho calib.",      "gain_mas_diff");
  
  RRadioButton hemo_gain_las_baso    = new RRadioButton("Angulo baixo WBC(Baso) valor ganho calib.",     "gain_las_baso");
  RRadioButton hemo_gain_mas_baso    = new RRadioButton("Angulo alto WBC(Baso) valor ganho calib.",      "gain_mas_baso");
  
  RRadioButton hemo_basofilia = new RRadioButton("BAS - Basofília", "basophilia");
  
  RRadioButton hemo_gran_x = new RRadioButton("Parâmetro de Q.C. GRAN-X", "gran_x");
  RRadioButton hemo_gran_y = new RRadioButton("Parâmetro de Q.C. GRAN-Y", "gran_y");
  RRadioButton hemo_wbc_ba_x = new RRadioButton("Parâmetro de Q.C. WBC/BA-X", "wbc_ba_x");
  RRadioButton hemo_wbc_ba_y = new RRadioButton("Parâmetro de Q.C. WBC/BA-Y", "wbc_ba_y");

  RRadioButton hemo_plaquetas_lcc      = new RRadioButton("P_LCC - Plaquetas - Contagem de células",   "plaquetas_lcc");
  RRadioButton hemo_plaquetas_lcr      = new RRadioButton("PL_CR - Plaquetas - Rácio celular",         "plaquetas_lcr");

  RRadioButton hemo_wbc_bf = new RRadioButton("WBC-BF", "wbc_bf");
  RRadioButton hemo_rbc_bf = new RRadioButton("RBC-BF", "rbc_bf");
  RRadioButton hemo_irf    = new RRadioButton("IRF", "irf");


  /**
   * These three are the first rows of column 0 in montaPanelSDS7500. No tooltip is set for any SDS
   * button.
   */
  RRadioButton sds_ms2task                          = new RRadioButton("MS2 TASK",                 "ms2task");
  RRadioButton sds_ms2reporter                      = new RRadioButton("MS2 REPORTER",             "ms2reporter");
  RRadioButton sds_ms2quencher                      = new RRadioButton("MS2 QUENCHER",             "ms2quencher");
  

  /**
   * Sets tooltips only on the hemogram labels and buttons. The tooltip mostly spells out the
   * abbreviation shown in the label.
   */
  private void setToolTipsHemograma()
  {
    hemo_lic_lab.setToolTipText("Grandes Células Imaturas");
    hemo_reticulocitos_lab.setToolTipText("Reticulócitos");
    hemo_pmn_lab.setToolTipText("Porcentagem Polinuclear (%)");
    hemo_neu_bf_lab.setToolTipText("Contagem De Granulócitos De Neutrófilos No Fluido Corporal");
    hemo_mn_lab.setToolTipText("Mononuclear");
    hemo_aly_lab.setToolTipText("Células Linfocitárias");
    hemo_nrbc_lab.setToolTipText("Glóbulos Vermelhos Nucleados");
    hemo_eos_bf_lab.setToolTipText("Eosinófilos No Fluido Corporal");
    hemo_inr_lab.setToolTipText("Permilagem De RBC Infectada");
    
    hemo_hemacias.setToolTipText("Hemácias (Eritrócitos)");
    hemo_hemoglob.setToolTipText("Hemoglobina");
    hemo_hematocr.setToolTipText("Hematócrito");
    hemo_vcm.setToolTipText("Volume Corpuscular Médio");
    hemo_hcm.setToolTipText("Hemoglobina Corpuscular Média");
    hemo_chcm.setToolTipText("Concentração De Hemoglobina Corpuscular Média");
    hemo_mchc.setToolTipText("Concentração De Hemoglobina Por Hemácia");
    hemo_rdw.setToolTipText("Variação Do Tamanho Dos Eritrócitos");
    hemo_rdwa.setToolTipText("Amplitude De Distribuição Dos Glóbulos Vermelhos");
    hemo_hdw.setToolTipText("Largura Da Distribuição De Hemoglobina Nos Eritrócitos");

    hemo_basofilia.setToolTipText("Basofilia");

    hemo_plaquetas_lcc.setToolTipText("Contagem De Células");
    hemo_plaquetas_lcr.setToolTipText("Rácio Celular");
    hemo_plaquetas.setToolTipText("Contagem De Plaquetas");
    
    hemo_plaquetas_relacao.setToolTipText("Relação Da C. De Plaquetas");
    hemo_vpm.setToolTipText("Volume Plaquetário Médio");
    hemo_pct.setToolTipText("Plaquetócrito");
    hemo_tht.setToolTipText("Hematócrito");
    hemo_rdw_sd.setToolTipText("Repetição Do Tamanho De Distribuição De Células Vermelhas");
    hemo_rdw_cv.setToolTipText("Desvio Padrão Do Tamanho De Distribuição De Células Vermelhas");
    hemo_pdw.setToolTipText("Largura De Distribuição De Plaquetas");

    hemo_wbc_bf.setToolTipText("Contagem De WBC No Fluido Corporal");
    hemo_rbc_bf.setToolTipText("Contagem De RBC No Fluido Corporal");
    hemo_irf.setToolTipText("Fração De Reticulócitos Imatura");
    
    hemo_gain_las_diff.setToolTipText("Ângulo Baixo WBC(Diff) Valor Ganho Calib.");
    hemo_gain_mas_diff.setToolTipText("Ângulo Alto WBC(Diff) Valor Ganho Calib.");

    hemo_gain_las_baso.setToolTipText("Ângulo Baixo WBC(Baso) Valor Ganho Calib.");
    hemo_gain_mas_baso.setToolTipText("Ângulo Alto WBC(Baso) Valor Ganho Calib.");

    hemo_gran_x.setToolTipText("Parâmetro De Q.C. GRAN-X");
    hemo_gran_y.setToolTipText("Parâmetro De Q.C. GRAN-Y");
    hemo_wbc_ba_x.setToolTipText("Parâmetro De Q.C. WBC/BA-X");
    hemo_wbc_ba_y.setToolTipText("Parâmetro De Q.C. WBC/BA-Y");

    
  }
  
  private void montaPanelSDS7500()
  {
    GridBagConstraints c = new GridBagConstraints();
    // NORTHWEST with fill NONE keeps each button at its preferred size, pinned to the top-left of
    // its cell.
    c.anchor = GridBagConstraints.NORTHWEST; 
    c.fill   = GridBagConstraints.NONE;
    c.gridx  = 0;
    c.gridy  = 0;
    // A column's horizontal weight is the largest weight among its cells. Column 0 therefore keeps
    // 1.0 from these rows and takes all extra width.
    c.weightx=1.0F;
    c.gridwidth=1;
    c.gridheight=1;
    
    sds7500Panel.add(sds_ms2task, c);
    // Each add is followed by gridy++, so rows run 0 to 15 in every column. The last add in a
    // column (expfail) gets no increment and stays at row 15.
    c.gridy++;
    
    sds7500Panel.add(sds_ms2reporter, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quencher, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2ct, c);
    c.gridy++;
    
    sds7500Panel.add(sds_ms2ctmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_ms2ctsd, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quantity, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2quantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2automaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2ctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2baseline, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2baselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2baselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_ms2comments, c);
    c.gridy++;

    // Buttons added from here on carry no horizontal weight, so columns 1 to 3 stay at their
    // preferred width. Column 0 is unaffected because its earlier cells already give it 1.0.
    c.weightx = 0.0F;
    sds7500Panel.add(sds_ms2expfail, c);
    // Each new column restarts at row 0, so each target's fields line up across with the other
    // columns.
    c.gridx=1;
    c.gridy=0;

    sds7500Panel.add(sds_ngenetask, c);
    c.gridy++;
    
    sds7500Panel.add(sds_ngenereporter, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequencher, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenect, c);
    c.gridy++;
    
    sds7500Panel.add(sds_ngenectmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_ngenectsd, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequantity, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenequantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_ngeneautomaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenectthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenebaseline, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenebaselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenebaselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_ngenecomments, c);
    c.gridy++;

    sds7500Panel.add(sds_ngeneexpfail, c);
    
    c.gridx=2;
    c.gridy=0;
    sds7500Panel.add(sds_orf1abtask, c);
    c.gridy++;
    
    sds7500Panel.add(sds_orf1abreporter, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquencher, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abct, c);
    c.gridy++;
    
    sds7500Panel.add(sds_orf1abctmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_orf1abctsd, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquantity, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abquantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abautomaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abbaseline, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abbaselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abbaselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abcomments, c);
    c.gridy++;

    sds7500Panel.add(sds_orf1abexpfail, c);

    c.gridx=3;
    c.gridy=0;
    sds7500Panel.add(sds_sgenetask, c);
    c.gridy++;
    
    sds7500Panel.add(sds_sgenereporter, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequencher, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenect, c);
    c.gridy++;
    
    sds7500Panel.add(sds_sgenectmean, c);
    c.gridy++;
        
    sds7500Panel.add(sds_sgenectsd, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequantity, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequantitymean, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenequantitysd, c);
    c.gridy++;

    sds7500Panel.add(sds_sgeneautomaticctthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenectthreshold, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenebaseline, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenebaselinestart, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenebaselineend, c);
    c.gridy++;

    sds7500Panel.add(sds_sgenecomments, c);
    c.gridy++;

    sds7500Panel.add(sds_sgeneexpfail, c);

    
    // Empty filler panel that soaks up leftover space.
    JPanel pnl = new JPanel();

    c.gridx=0;
    // The filler row is derived from the last column's final gridy: 15 + 1 = 16. If an earlier
    // column grows taller than the last one, the filler would land inside that column's rows.
    c.gridy++;
    c.fill   = GridBagConstraints.BOTH;
    c.weightx=1.0F;
    // This is the only cell with vertical weight, so all extra height goes below the buttons and
    // keeps them packed at the top.
    c.weighty=1.0F;
    // The span of 6 reaches past the four columns in use, so the filler covers the full width.
    c.gridwidth=6;
    sds7500Panel.add(pnl, c);
    
  }

  /**
   * Single column of six count options at rows 0 to 5, followed by a filler row.
   */
  private void montaPanelPetriFilm()
  {
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST; 
    c.fill   = GridBagConstraints.NONE;
    c.gridx  = 0;
    c.gridy  = 0;
    // Zero weights keep every option at its preferred size. Only the filler below receives extra
    // space.
    c.weightx=0.0F;
    c.weighty=0.0F;
    c.gridwidth=1;
    c.gridheight=1;

    panelPetrifilm.add(contagemBruta, c);
    c.gridy++;
    
    panelPetrifilm.add(contagemCalculada, c);
    c.gridy++;

    panelPetrifilm.add(contagemEditada, c);
    c.gridy++;

    panelPetrifilm.add(contagemBrutaGas, c);
    c.gridy++;
    
    panelPetrifilm.add(contagemCalculadaGas, c);
    c.gridy++;

    // No gridy++ here, so this option stays on row 5 and the filler's own increment puts it on row
    // 6.
    panelPetrifilm.add(contagemEditadaGas, c);

    JPanel pnl = new JPanel();

    c.gridx=0;
    c.gridy++;
    c.fill   = GridBagConstraints.BOTH;
    // Weight 1.0 in both directions lets the filler take all leftover width and height, keeping
    // the six options in the top-left corner.
    c.weightx=1.0F;
    c.weighty=1.0F;
    c.gridwidth=6;
    panelPetrifilm.add(pnl, c);
    
  }

}
