/*
 * Swing panel for re-sending a lot to an external laboratory. The user picks a laboratory, types a
 * lot number (Enter) or looks it up (F2 or the small button), and buscaDadosLote loads it through
 * the inherited carregarLote. Each requisition row goes to either the pending table or the sent
 * table, carrying its exam list and full Registro in extra columns 3 and 4. valueChanged reads
 * column 3 to fill the exams table. reenviar gathers every column-4 record and hands it, with
 * printer and parameter settings, to the inherited reenviarLote. The field status (2 after novo)
 * gates the inputs and the Reenviar button.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Permite o reenvio de lotes ao laboratório externo.
 *
 */

public class ReenviarLoteExterno extends IntegracaoLabExterno implements ListSelectionListener, ActionListener {
  /**
   * Parsed from a string with Long.parseLong, so the leading zero is dropped; getModuloAcesso
   * exposes this value.
   */
  private static final long ACESSO = Long.parseLong("0300600500");
  
  /**
   * Rows are added with five values although the models have only three headers. COLUNA_EXAMES and
   * COLUNA_DADOS_EXPORTACAO read the two extra values: the exam list and the whole requisition
   * Registro.
   */
  private final int COLUNA_FILIAL = 0;
  private final int COLUNA_REQUISICAO = 1;
  private final int COLUNA_EXAMES = 3;
  private final int COLUNA_DADOS_EXPORTACAO = 4;
  
  /**
   * Set in buscaDadosLote from the laboratory code parsed with Integer.parseInt, so a non-numeric
   * code throws there.
   */
  private int lae_codigo;
  
  private JPanel 
      panelCentro = new JPanel(new GridBagLayout()), 
      panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  
  private ModeloGridTable 
         modeloRequisicoes = new ModeloGridTable(new String[]{"Filial", "Código", "Paciente"}), 
         modeloRequisicoesEnviadas = new ModeloGridTable(new String[]{"Filial", "Código", "Paciente"}),
         modeloExames = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame"});
  
  /**
   * Both requisition tables receive this panel, whose valueChanged tells them apart by selection
   * model. The exams table gets null and only displays what valueChanged writes into modeloExames.
   */
  private JTable 
           tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{30, 70, 0}), 
           tableRequisicoesEnviadas = ComponenteFactory.novoJTable(modeloRequisicoesEnviadas,  this, new int[]{30, 70, 0}), 
           tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[]{50, 30, 0});
  
  private JScrollPane 
                      scrollRequisicoes = new JScrollPane(tableRequisicoes), 
                      scrollRequisicoesEnviadas = new JScrollPane(tableRequisicoesEnviadas), 
                      scrollExames = new JScrollPane(tableExames);
  
  private JButton 
                  buttonReenviar = ComponenteFactory.novoJButton("Reenviar", 'R', this), 
                  buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this), 
                  buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

  /**
   * Filled once, when the field is initialized, with the laboratories for Variaveis.filialPadrao.
   * Every item read back is cast to LaboratorioExterno.
   */
  private JComboBox comboLaboratorio = ComponenteFactory.novoJComboBox(
    LaboratorioExterno.getDescricoes(Conexao.getStatement(), true, Variaveis.filialPadrao), this, true, new Dimension(400, 20));
  private JLabel labelCombo = ComponenteFactory.novoJLabel("Laboratório:", 'L', null, comboLaboratorio);

  private TTextField textLote = new TTextField(10, TTextField.INTEIRO);

  /**
   * Icon-sized button that opens the lot lookup through actionPerformed and pesquisaLote.
   */
  private JButton buttonLote = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
  private JLabel labelLote = ComponenteFactory.novoJLabel("   Lote:", 't', null, textLote);
  private LaboratorioExterno labSelecionado;

  /**
   * Starts at 1 and is set only to 2, by novo. controlaCampos and controlaBotoesEstorno enable
   * controls only when it equals 2.
   */
  int status = 1;
  
  public ReenviarLoteExterno() {
    montaTela();
  }
  
  private void montaTela() {
    this.setLayout(new BorderLayout());
    Funcoes.criaBarraDescricao(this, "Reenviar lote", "Reenvio de lotes ao laboratório de apoio", "triagem/lab_externo_reenviar_lote.jpg");

    textLote.setPreferredSize(new Dimension(80, 20));
    textLote.setMinimumSize(new Dimension(80, 20));
    buttonLote.setFocusable(false);
    
    panelBotoes.add(buttonReenviar);
    panelBotoes.add(buttonNovo);
    panelBotoes.add(buttonFechar);
    JPanel panelReq = new JPanel(new BorderLayout());
    JPanel panelExm = new JPanel(new BorderLayout());
    JPanel panelEnviadas = new JPanel(new BorderLayout());

    panelReq.setBorder(new TitledBorder("Requisições"));
    panelExm.setBorder(new TitledBorder("Exames"));
    panelEnviadas.setBorder(new TitledBorder("Enviadas"));
    panelEnviadas.setPreferredSize(new Dimension(100, 150));

    panelReq.add(scrollRequisicoes, BorderLayout.CENTER);
    panelReq.add(panelEnviadas, BorderLayout.SOUTH);
    panelExm.add(scrollExames, BorderLayout.CENTER);
    panelEnviadas.add(scrollRequisicoesEnviadas, BorderLayout.CENTER);
    
    // Row 0 holds the laboratory/lot bar across both columns. Row 1 holds requisitions (with the
    // sent list at their south) in column 0 and exams in column 1, both with weight 1 so they
    // share the space.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    p.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
    panelCentro.add(p, c);
    p.add(labelCombo);
    p.add(comboLaboratorio);
    p.add(labelLote);
    p.add(textLote);
    p.add(buttonLote);

    c.gridy = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = 1;

    panelCentro.add(panelReq, c);
    c.gridx = 1;
    panelCentro.add(panelExm, c);
    
    add(panelCentro, BorderLayout.CENTER);
    add(panelBotoes, BorderLayout.SOUTH);
    
    // Enter is consumed before loading so the key does not propagate further. F2 opens the same
    // lookup as buttonLote.
    textLote.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e){
        if(e.getKeyCode() == KeyEvent.VK_ENTER) {
          e.consume();
          buscaDadosLote(ParametrosGerais.getAgruparInterface());
        } else if(e.getKeyCode() == KeyEvent.VK_F2) {
          pesquisaLote();
        }
      }
    });

    // Deferred to the event queue so the first reset and focus request run after construction,
    // once the panel can be placed in its container.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        novo();
      }
    });
    
    // Storing the choice and disabling the combo fixes the laboratory for the loaded lot. Only
    // novo, through controlaCampos, enables it again.
    comboLaboratorio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
        comboLaboratorio.setEnabled(false);
      }
    });

  }
  
  public static long getModuloAcesso() {
    return ACESSO;
  }
  
  public void valueChanged(ListSelectionEvent e) {
    // The source table is chosen by the event's selection model. When it is not the pending
    // table's, the sent table is read.
    JTable tabela = e.getSource() == tableRequisicoes.getSelectionModel() ? tableRequisicoes : tableRequisicoesEnviadas; 
    ModeloGridTable modelo = tabela == tableRequisicoes ? modeloRequisicoes : modeloRequisicoesEnviadas;
    
    // Cleared before the checks, so a deselected row (index -1) or a row without an exam list
    // leaves the exams table empty.
    modeloExames.clear();
    if(tabela.getSelectedRow() > -1 && modelo.getValueAt(tabela.getSelectedRow(), COLUNA_EXAMES) != null && modelo.getValueAt(tabela.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList) {
      ArrayList<Registro> exames = (ArrayList) modelo.getValueAt(tabela.getSelectedRow(), COLUNA_EXAMES);
      for(Registro r : exames) {
        modeloExames.addLine(new Object[]{r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao")});
      }
    }
  }
  
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if(o == buttonFechar) {
      // Closing empties the whole parent container, not only this panel, then hides the panel.
      if(getParent() != null) getParent().removeAll();
      setVisible(false);
    } else if(o == buttonNovo) {
      novo();
    } else if(o == buttonReenviar) {
      // Printer names come from local parameters, one per integration; the IndLab printer is set
      // to an empty string.
      ImpressorasLabExterno impressoras = new ImpressorasLabExterno();
      impressoras.setImpressoraAlvaro(ParametrosLocais.getParametro("impressoraWebServiceAlvaro"));
      impressoras.setImpressoraDiagnosticosBrasil(ParametrosLocais.getParametro("impressoraWebServiceDb"));
      impressoras.setImpressoraIndLab("");
      impressoras.setImpressoraEvtevexWS(ParametrosLocais.getParametro("impressoraEvtevexWs"));
      impressoras.setImpressoraMercolab(ParametrosLocais.getParametro("impressoraWebServiceMercolab"));
      impressoras.setImpressoraPardini(ParametrosLocais.getParametro("impressoraWebServiceHp"));
      impressoras.setImpressoraRedeWS(ParametrosLocais.getParametro("impressoraWebServiceRede"));
      impressoras.setImpressoraSoftLab(ParametrosLocais.getParametro("impressoraWebServiceSoftLab"));
      impressoras.setImpressoraShift(ParametrosLocais.getParametro("impressoraWebServiceShift"));
      impressoras.setImpressoraMaricondi(ParametrosLocais.getParametro("impressoraWebServiceMaricondi"));
      impressoras.setImpressoraSaoMarcos(ParametrosLocais.getParametro("impressoraWebServiceSm"));
      impressoras.setImpressoraEtqTriagem(ParametrosLocais.getParametro("impressoraEtqTriagem"));
      impressoras.setImpressoraEtqColeta(ParametrosLocais.getParametro("impressoraEtqColeta"));
      impressoras.setImpressoraRelatorio(ParametrosLocais.getParametro("impressoraRelatorio"));
      
      // Sends whatever text the lot field holds. Each Conexao.getStatement() call supplies a
      // separate statement argument, and Variaveis.login is passed both as variaveisLogin and as
      // login.
      reenviar(textLote.getText(), false, ParametrosGerais.getAgruparInterface(), Conexao.getStatement(), Conexao.getStatement(), Conexao.getStatement(),
               Variaveis.login, ParametrosGerais.isAgruparGuiasInterface(), ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
               ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"), ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"),
               ParametrosGerais.isAgruparEtiquetaPorQtde(), ParametrosGerais.getTipoExportacaoInterface(), ParametrosGerais.getDigitosTuboFilial(),
               ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(),
               ParametrosGerais.isUtilizarCapacidadeTuboPrimario(), ParametrosGerais.getTipoIntegracao(), ParametrosLocais.getParametro("tamanhoNomeImpressoras"),
               Funcoes.getNomeImpressorasLocais(), impressoras, 
               ParametrosGerais.getTipoEtiquetaSoroteca(), Variaveis.login, Variaveis.filialPadrao, Conexao.getStatement());
    } else if(o == buttonLote) {
      pesquisaLote();
    }
  }
  
  private void pesquisaLote() {
    // A lookup needs a laboratory, so focus goes back to the combo instead. When the dialog
    // returns null, the lot text is left unchanged.
    if(comboLaboratorio.getSelectedItem() == null) {
      ScreenUtil.requisitarFoco(comboLaboratorio);
    } else {
      labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
      Hashtable resultado = Pesquisas.loteExterno(getTopLevelAncestor(), labSelecionado.codigoLab);
      boolean retorno = resultado != null;
      if(retorno) textLote.setText(resultado.get("lex_codigo").toString());
      ScreenUtil.requisitarFoco(textLote);
    }
  }
  
  /**
   * Records come from both tables, pending rows first, then sent rows; a column-4 value that is
   * not a Registro is skipped. For example, 3 pending and 2 sent rows give a list of 5.
   */
  private void reenviar(String lote, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
                        String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
                        boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
                        boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
                        String tipoEtiquetaSoroteca, String login, String filialPadrao, Statement stEstorno) {
    try {
      List<Registro> registros = new ArrayList<Registro>();

      for(int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
        if(modeloRequisicoes.getValueAt(i, COLUNA_DADOS_EXPORTACAO) instanceof Registro) {
          registros.add((Registro) modeloRequisicoes.getValueAt(i, COLUNA_DADOS_EXPORTACAO));
        }
      }
      for(int i = 0; i < modeloRequisicoesEnviadas.getRowCount(); i++) {
        if(modeloRequisicoesEnviadas.getValueAt(i, COLUNA_DADOS_EXPORTACAO) instanceof Registro) {
          registros.add((Registro) modeloRequisicoesEnviadas.getValueAt(i, COLUNA_DADOS_EXPORTACAO));
        }
      }
      
      // The two callables wrap Conexao.arquivaSQL and Conexao.anulaSQL and turn any exception into
      // false instead of propagating it. The sort column of the pending model is passed along.
      boolean exportou = reenviarLote(lote, (LaboratorioExterno) comboLaboratorio.getSelectedItem(), Variaveis.filialPadrao, registros,
                                      modeloRequisicoes.getColunaOrdenacao(), isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface,
                                      imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                                      imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                                      digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario,
                                      tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca,
                                      () -> {
                                        try {
                                          Conexao.arquivaSQL();
                                          return true;
                                        } catch (Exception e) {
                                          return false;
                                        }
                                      },
                                      () -> {
                                        try {
                                          Conexao.anulaSQL();
                                          return true;
                                        } catch (Exception e) {
                                          return false;
                                        }
                                      }, login, filialPadrao, stEstorno).isSucesso();
      // When the result reports success, the pending SQL is archived here; otherwise novo clears
      // the screen for another lot.
      if(exportou) {
        Conexao.arquivaSQL();
      } else {
        novo();
      }

    } catch(Exception ex) {
      // Any exception thrown while building or sending the list is shown to the user with a fixed
      // origin label, and the screen is left as it was.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReenviarLoteExterno (240)");
    }

  }
  
  /**
   * With status 2 the laboratory combo, lot field and lookup button are enabled together.
   * buscaDadosLote then disables the lot field and button after a successful load.
   */
  private void controlaCampos() {
    comboLaboratorio.setEnabled(status == 2);
    textLote.setEnabled(status == 2);
    buttonLote.setEnabled(status == 2);
  }

  private void controlaBotoesEstorno() {
    // Only pending rows count: a lot whose requisitions all went to the sent table leaves Reenviar
    // disabled.
    buttonReenviar.setEnabled(status == 2 && tableRequisicoes.getRowCount() > 0);
  }

  private void limpaCampos() {
    // Setting the combo to null fires its action listener, which stores null and disables the
    // combo. novo enables it again afterwards through controlaCampos, so this call must come
    // before that.
    comboLaboratorio.setSelectedItem(null);
    labSelecionado = null;
    textLote.clear();
    modeloRequisicoes.clear();
    modeloExames.clear();
    modeloRequisicoesEnviadas.clear();
  }

  /**
   * Order matters: clear first, then set status, then apply it to the fields and the button. The
   * focus request lands on the now-enabled lot field.
   */
  private void novo() {
    limpaCampos();
    status = 2;
    controlaCampos();
    controlaBotoesEstorno();
    ScreenUtil.requisitarFoco(textLote);
  }

  private void buscaDadosLote(int agruparInterface) {
    // Both a laboratory and a non-empty lot number are required; the first missing one gets focus
    // and nothing is loaded.
    if(comboLaboratorio.getSelectedItem() == null) {
      ScreenUtil.requisitarFoco(comboLaboratorio);
    } else if(Funcoes.textoVazio(textLote.getText())) {
      ScreenUtil.requisitarFoco(textLote);
    } else {
      LaboratorioExterno labExterno = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
      Statement st = Conexao.getStatement();
      // The lot text is parsed as long; the field is created as an integer-only TTextField.
      ArrayList<Registro> listaRequisicoes = carregarLote(Long.parseLong(textLote.getText()), labExterno, Variaveis.filialPadrao, st, false, agruparInterface);
      if(!listaRequisicoes.isEmpty()) {
        // A non-empty result locks the lot field and button so the loaded lot cannot be changed
        // until novo.
        lae_codigo = Integer.parseInt(labExterno.codigoLab);
        
        textLote.setEnabled(false);
        buttonLote.setEnabled(false);
        for(Registro reg : listaRequisicoes) {
          ArrayList<Registro> exames = (ArrayList<Registro>) reg.getValor("listaexames");
          // Additional data is chosen by the protocol of labSelecionado. When carregaAdicionais
          // returns false, the method returns at once, keeping the rows added so far.
          DadosAdicionais dadosAdicionais = FabricaExportador.novoDadosAdicionais(labSelecionado.protocolo);
          if(dadosAdicionais != null && !dadosAdicionais.carregaAdicionais(labSelecionado.codigoLab, reg)) return;
          // Already-sent requisitions go to the sent table, except for the Maricondi and DBV2
          // protocols. For those two every requisition, sent or not, lands in the pending table
          // and so counts toward enabling Reenviar.
          if (reg.getBoolean("enviado") && labExterno.protocolo != Protocolo.Maricondi && labExterno.protocolo != Protocolo.DBV2) {
            modeloRequisicoesEnviadas.addLine(new Object[]{reg.getInt("fil_kodigo"), reg.getString("req_codigo"), reg.getString("pac_nome"), exames, reg});
          } else {
            modeloRequisicoes.addLine(new Object[]{reg.getInt("fil_kodigo"), reg.getString("req_codigo"), reg.getString("pac_nome"), exames, reg});
          }
        }
        
      } else {
        // An empty result is reported as a missing lot, and the field is cleared for a new
        // attempt.
        Funcoes.mensagem(this, "Lote não encontrado", JOptionPane.WARNING_MESSAGE);
        textLote.clear();
        ScreenUtil.requisitarFoco(textLote);
      }
      // Closes the statement opened for this load, then refreshes Reenviar from the pending row
      // count.
      Conexao.fecharStatement(st);
      controlaBotoesEstorno();
    }
  }
}
