/*
 * A modal dialog that builds a list of agreement codes, each stored with its DadosConvenios. The
 * user types a code, and leaving the field looks up its name into the label. The OK button beside
 * the field validates the code and appends a row. Unless abrirVazio is set or the default branch
 * type is "A", opening the window refills the table from the codes saved under
 * Orcamento.ultimosConvenios. The dialog's acaoOk refuses to close while
 * conveniosBloqueadosProibidos has entries, otherwise saves the list back. Callers then read getOK
 * and getConvenios.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.DisposeListener;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class SelecionaConvenio extends AbstractDialogoOKCancelar implements DisposeListener, ActionListener {
  private static final String CONVENIO_PROIBIDO = "Convênio proibido";
  private static final String CONVENIO_BLOQUEADO_PARA_FILIAL = "Convênio bloqueado para filial.";
  private GridBagLayout grid = new GridBagLayout();
  private GridBagConstraints constraints = new GridBagConstraints();
  private TTextField textCodigoConvenio = new TTextField(5, TTextField.INTEIRO);
  private JButton buttonBuscaConvenio = ComponenteFactory.novoJButton(this, true);
  private JLabel labelDescricaoConvenio = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
  private JButton buttonOKConvenio = new JButton("OK");
  private JTable table = new JTable();
  private JScrollPane scroll = new JScrollPane(table);
  /**
   * Only two headers are declared, but every row also carries its DadosConvenios as a third value,
   * which getConvenios reads back at column 2.
   */
  private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Código", "Convênio" });
  private static final String SELECIONA_CONVENIO = "SelecionaConvenio";
  /**
   * User-parameter key for the tag-wrapped code list written by gravaUltimosConvenios and read by
   * buscaUltimosConvenios.
   */
  private static final String ULTIMOS_CONVENIOS = "Orcamento.ultimosConvenios";
  /**
   * When true, opening skips the prefill and a successful acaoOk skips saving, so the stored list
   * is neither read nor overwritten.
   */
  private boolean abrirVazio = false;
  /**
   * Maps an agreement code to the warning for it. Any entry makes acaoOk fail. Deleting the row
   * removes its entry, and each prefill replaces the map with a new one.
   */
  private Map<String, String> conveniosBloqueadosProibidos = new HashMap<>();

  public static SelecionaConvenio novaInstancia(Object owner) {
    // Anything that is not a Dialog is cast to Frame, so an owner of any other type throws
    // ClassCastException here.
    return owner instanceof Dialog ? new SelecionaConvenio((Dialog) owner) : new SelecionaConvenio((Frame) owner);
  }

  public SelecionaConvenio(Dialog owner) {
    super(owner, "Selecionar convênio");
    montaTela();
  }

  public SelecionaConvenio(Frame owner) {
    super(owner, "Selecionar convênio");
    montaTela();
  }

  public void setAbrirVazio(boolean abrirVazio) {
    this.abrirVazio = abrirVazio;
  }

  private void montaTela() {
    // Being modal, showing the dialog blocks the caller until it closes, after which getOK and
    // getConvenios hold the result.
    setModal(true);
    setSize(new Dimension(340, 306));
    // Runs after setSize so the centring uses the final 340x306 size.
    setLocationRelativeTo(getParent());

    buttonOKConvenio.setMargin(new java.awt.Insets(2, 2, 2, 2));

    table.setModel(modelo);
    modelo.setColumnSize(new int[] { 70, 0 }, table);

    JPanel panel = getPanelCentral();
    panel.setLayout(grid);

    // Both layout helpers mutate the shared constraints field, and montaTabela inherits the
    // NORTHWEST anchor set in montaCampoPesquisa, so their order matters.
    montaCampoPesquisa(panel);
    montaTabela(panel);
    iniciaAcaoDaTela();
  }

  private void iniciaAcaoDaTela() {
    adicionaAcaoAbrirTela();
    acaoApagarLinha();
    // Each time the dialog is shown the code field is selected and focused, so typing replaces
    // whatever code is left in it.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        textCodigoConvenio.selectAll();
        textCodigoConvenio.grabFocus();
      }
    });

    acaoPerdeFoco();
    acaoOkConvenio();
    acaoF12();
  }

  private void acaoF12() {
    textCodigoConvenio.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // The search opens on F2, and only while the code field has focus.
        if (e.getKeyCode() == KeyEvent.VK_F2 && textCodigoConvenio.hasFocus()) {
          buscaConvenio();
        }
      }
    });
  }

  private void acaoOkConvenio() {
    buttonOKConvenio.addActionListener(action -> {
      // Nothing is added when the field is empty or the focus-lost lookup in acaoPerdeFoco marked
      // the code "Não cadastrado".
      if (!labelDescricaoConvenio.getText().equals("Não cadastrado") && !Funcoes.textoVazio(textCodigoConvenio.getText())) {
        // A code already present in column 0 is ignored without any message.
        if (modelo.localizar(0, textCodigoConvenio.getText()) < 0) {
          try {
            Statement st = Conexao.getStatement();
            // If no statement is available, no row is added and no message is shown.
            if (st != null) {
              // A parse or lookup failure drops into the catch below and is reported through
              // ErrorLogger instead of adding a row.
              DadosConvenios dados = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(textCodigoConvenio.getText()));
              validaAddLine(dados);
            }
          } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), SELECIONA_CONVENIO);
          }
        }
      }
      // Runs whatever the outcome, clearing the field and label and refocusing so the next code
      // can be typed at once.
      textCodigoConvenio.selectAll();
      labelDescricaoConvenio.setText("");
      textCodigoConvenio.clear();
      textCodigoConvenio.grabFocus();
    });
  }

  /**
   * Validação ao adicionar. Verificar se o convênio é proibido, bloqueado para filial,
   * não tem tabela selecionada.
   * 
   * @param dados
   */
  private void validaAddLine(DadosConvenios dados) {
    // A tabela of -1 or less, or no data at all, means the agreement has no table and gets only an
    // information message.
    if (dados != null && dados.getTabela() > -1) {
      // Blocked is evaluated first so its message wins. If a code is both blocked and forbidden,
      // the user sees "Convênio bloqueado para filial.".
      boolean convenioBloqueado = convenioBloqueado(textCodigoConvenio.getText());
      if (convenioProibido(dados, textCodigoConvenio.getText()) || convenioBloqueado) {
        String mensagem = convenioBloqueado ? CONVENIO_BLOQUEADO_PARA_FILIAL : CONVENIO_PROIBIDO;
        Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
        return;
      }
      // The name column takes the label text filled by the focus-lost lookup, and the data object
      // rides along as the hidden third value.
      modelo.addLine(new Object[] { textCodigoConvenio.getText(), labelDescricaoConvenio.getText(), dados });
    } else {
      Funcoes.mensagem(this, "Convênio sem tabela definida", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  private void acaoPerdeFoco() {
    textCodigoConvenio.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // An empty field skips the lookup, so the label keeps its previous text.
        if (!Funcoes.textoVazio(textCodigoConvenio.getText())) {
          try {
            ConvenioVO convenio = (ConvenioVO) new ConvenioService().getVO(Variaveis.filialPadrao, textCodigoConvenio.getText());
            if (convenio != null) {
              labelDescricaoConvenio.setText(convenio.getFantasia());
            } else {
              labelDescricaoConvenio.setText("Não cadastrado");
            }
          } catch (Exception ex) {
            ErrorLogger.mostraMensagem(SelecionaConvenio.this, ex.getMessage(), ex.getStackTrace(), SELECIONA_CONVENIO);
          }
        }
      }
    });
  }

  private void acaoApagarLinha() {
    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if ((table.getSelectedRow() > -1) && (e.getKeyCode() == KeyEvent.VK_DELETE)) {
          if (Funcoes.mensagem(SelecionaConvenio.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            // The map entry is removed, keyed by the row's "Código" value, before removeLine,
            // because after removal the selected index would point at another row.
            conveniosBloqueadosProibidos.remove(String.valueOf((modelo.getLine(table.getSelectedRow()).get("Código"))));
            modelo.removeLine(table.getSelectedRow());
          }
        }
      }
    });
  }

  private void adicionaAcaoAbrirTela() {
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        try {
          // Prefill is skipped when the default branch type is "A" or abrirVazio is set.
          if (!Variaveis.tipoFilialPadrao.equals("A") && !abrirVazio) {
            buscaUltimosConvenios();
          }
        } catch (SQLException sqlex) {
          ErrorLogger.mostraMensagem(SelecionaConvenio.this, sqlex.getMessage(), sqlex.getStackTrace(), SELECIONA_CONVENIO);
        }
      }
    });
  }

  private void montaTabela(JPanel panel) {
    // The name label sits at column 2 of row 1, right of the code field and search button. Its
    // weightx of 1 gives it all extra width.
    constraints.gridx = 2;
    constraints.gridy = 1;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    labelDescricaoConvenio.setPreferredSize(new Dimension(70, 20));
    labelDescricaoConvenio.setMinimumSize(labelDescricaoConvenio.getPreferredSize());
    panel.add(labelDescricaoConvenio, constraints);
    constraints.gridx = 0;
    constraints.gridy = 2;
    // The table spans four columns on row 2, and weighty 1 lets it take all spare height.
    constraints.gridwidth = 4;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = 1.0;
    panel.add(scroll, constraints);
  }

  private void montaCampoPesquisa(JPanel panel) {
    constraints.gridx = 0;
    constraints.gridy = 0;
    // NONE keeps the code field and both buttons at their preferred sizes.
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    panel.add(new JLabel("Convênio"), constraints);
    constraints.gridx = 0;
    constraints.gridy = 1;
    textCodigoConvenio.setPreferredSize(new Dimension(70, 20));
    textCodigoConvenio.setMinimumSize(textCodigoConvenio.getPreferredSize());
    panel.add(textCodigoConvenio, constraints);
    constraints.gridx = 1;
    constraints.gridy = 1;
    buttonBuscaConvenio.setPreferredSize(new Dimension(20, 20));
    buttonBuscaConvenio.setMinimumSize(buttonBuscaConvenio.getPreferredSize());
    panel.add(buttonBuscaConvenio, constraints);
    constraints.gridx = 3;
    constraints.gridy = 1;
    buttonOKConvenio.setPreferredSize(new Dimension(40, 20));
    buttonOKConvenio.setMinimumSize(buttonOKConvenio.getPreferredSize());
    panel.add(buttonOKConvenio, constraints);
  }

  public void actionPerformed(ActionEvent e) {
    // Only the search button is handled here. Every other source goes to the base dialog's
    // handler.
    if (e.getSource() == buttonBuscaConvenio) {
      buscaConvenio();
    } else {
      super.actionPerformed(e);
    }
  }

  /**
   * Impedi continuar se tiver convênio proibido ou bloqueado para filial.
   */
  @Override
  public boolean acaoOk() {
    // Only the first value is shown. With several entries, HashMap iteration order decides which
    // message appears.
    if (!conveniosBloqueadosProibidos.isEmpty()) {
      Funcoes.mensagem(this, conveniosBloqueadosProibidos.values().iterator().next(), JOptionPane.WARNING_MESSAGE);
      return false;
    }

    // A non-empty table passes without asking. With no rows the user must confirm continuing, and
    // a "no" leaves the dialog open.
    if ((modelo.getRowCount() > 0
        || (Funcoes.mensagem(this, "Não há convênios selecionados para o orçamento, deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION))
        || (modelo.getRowCount() > 0)) {
      if (!abrirVazio) {
        gravaUltimosConvenios();
      }
      // getOK reports this flag, so it becomes true only through this path.
      ok = true;
      return true;
    }
    return false;
  }

  /**
   * Convênio bloqueado para a filial.
   * 
   * @param codigoConvenio
   * @return
   */
  private boolean convenioBloqueado(String codigoConvenio) {
    // Counts as blocked only when the access check passes and ConvenioService refuses the code for
    // the default branch. Without that access nothing is blocked.
    return Acesso.getAcesso(200100109L) && !new ConvenioService().permiteAdicionarConvenio(codigoConvenio, Variaveis.filialPadrao);
  }

  /**
   * Convênio é proibido.
   * 
   * @param dados
   * @param codigoConvenio
   * @return
   */
  private boolean convenioProibido(DadosConvenios dados, String codigoConvenio) {
    // Gated by the same access check as convenioBloqueado, then decided by the proibido flag in
    // the data.
    return Acesso.getAcesso(200100109L) && dados.getProibido();
  }

  /**
   * Busca os últimos convênios utilizados no orçamento Incluí os convênios na tabela.
   */
  private void buscaUltimosConvenios() throws SQLException {
    String xml = ParametrosUsuarios.getValor(ULTIMOS_CONVENIOS);
    String[] lista = StringUtil.getValores(xml, "codigo");
    // Clears the table and map first so reopening does not duplicate rows or keep stale warnings.
    modelo.clear();
    conveniosBloqueadosProibidos = new HashMap<>();
    for (String s : lista) {
      DadosConvenios dados = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(s));
      // Codes with no data, or that are forbidden or blocked, are dropped silently during prefill
      // with no message.
      if (dados == null || convenioProibido(dados, s) || convenioBloqueado(s)) {
        continue;
      }
      try {
        Statement st = Conexao.getStatement();
        String convenioCodigo = String.valueOf(dados.getCodigo());
        if ((st != null) && Funcoes.isNumeric(s) && (dados != null)) {
          // Skips codes already listed and agreements with no table, matching the rule used when
          // adding by hand.
          if (modelo.localizar(0, convenioCodigo) < 0 && dados.getTabela() > -1) {
            // The code is recorded in the warning map before its row is added, so the row and its
            // entry appear together.
            verificaConvenioProibidoBloqueado(dados, convenioCodigo);
            modelo.addLine(new Object[]{convenioCodigo, dados.getFantasia(), dados });
          }
        }
      } catch(Exception ex) {
        // A failure for one code is reported, and the loop continues with the next saved code.
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), SELECIONA_CONVENIO);
      }
    }
  }
  
  private void verificaConvenioProibidoBloqueado(DadosConvenios dados, String convenioCodigo) {
    // Blocked is checked first, so a code that is both blocked and forbidden is stored with the
    // blocked message.
    if(convenioBloqueado(convenioCodigo)) {
      conveniosBloqueadosProibidos.put(convenioCodigo, CONVENIO_BLOQUEADO_PARA_FILIAL);
    } else if (convenioProibido(dados, convenioCodigo)) {
      conveniosBloqueadosProibidos.put(convenioCodigo, CONVENIO_PROIBIDO);
    }
  }

  /**
   * Grava os últimos convênios utilizados no orçamento.
   */
  private void gravaUltimosConvenios() {
    StringBuilder xml = new StringBuilder("<convenios>");
    // Codes are written only when the local parameter exists and equals "0". Otherwise
    // "<convenios></convenios>" is saved, so the next prefill finds no codes.
    if(ParametrosLocais.existeParametro("naoArmazenarConvenioOrcamento") 
        && !ParametrosLocais.getParametro("naoArmazenarConvenioOrcamento").isEmpty() 
        && ParametrosLocais.getParametro("naoArmazenarConvenioOrcamento").equals("0")) {
    for (int i = 0; i < modelo.getRowCount(); i++) {
      xml.append(StringUtil.getTag("codigo", modelo.getValueAt(i, 0).toString()));
    }
    }
    xml.append("</convenios>");
    ParametrosUsuarios.setValor(ULTIMOS_CONVENIOS, xml.toString());
  }

  private void buscaConvenio() {
    // The last argument passes the same access flag used by the blocked and forbidden checks.
    Hashtable resultado = evtevex.comum.Pesquisas.pesquisaConvenioProibidoBloqueado(this, Variaveis.filialPadrao, true,
        Acesso.getAcesso(200100109L));
    // A null result leaves the field unchanged.
    if (resultado != null) {
      textCodigoConvenio.setText(resultado.get("con_codigo").toString());
    }
    // Focus returns to the field, so leaving it afterwards runs the name lookup for the chosen
    // code.
    textCodigoConvenio.requestFocus();
  }

  @Override
  public boolean getOK() {
    return ok;
  }

  /**
   * @return lista com os convênios adicionados na tabela
   */
  public List<DadosConvenios> getConvenios() {
    // Rows whose column 2 is not a DadosConvenios are skipped. An empty result is returned as null
    // rather than an empty list, so callers must check for null.
    List<DadosConvenios> convenios = new ArrayList<DadosConvenios>();
    for (int i = 0; i < modelo.getRowCount(); i++) {
      if (modelo.getValueAt(i, 2) instanceof DadosConvenios) {
        convenios.add((DadosConvenios) modelo.getValueAt(i, 2));
      }
    }
    return convenios.isEmpty() ? null : convenios;
  }  
}
