/*
 * Shows a dialog for keeping a list of pairs, each a medication description and its Tasy code,
 * stored as integration records of type "E". The constructors build the layout, then load the
 * existing records into the grid. The user then edits the grid in memory. The top fields and the
 * small OK button add a row, or update the row picked with Space, which is tracked in linhaEdicao.
 * Delete removes the selected row, and the Localizar field jumps to a partial match. Salvar
 * replaces every stored type "E" association with the grid rows, commits, and closes the dialog.
 */
package evtevex.integracaohospitais.util.tasy;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.integracaohospitais.DadosIntegracaoHospitalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.integracaohospitais.DadosIntegracaoHospitalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class JanelaAssociacaoMedicamentos extends AbstractDialogoOKCancelar {

 //Constantes
  private static final int COLUNA_MEDICAMENTO = 0;
  private static final int COLUNA_CODIGO_TASY = 1;

 //Componentes
  private JLabel labelMedicamento       = new JLabel("Descrição medicamento");
  private JLabel labelCodigoTasy        = new JLabel("Código Tasy");
  private JLabel labelLocalizar         = new JLabel("Localizar:");

  private TTextField textMedicamentoDescricao    = new TTextField(50, TTextField.TEXTO);
  private TTextField textMedicamentoCodigoTasy   = new TTextField(10, TTextField.TEXTO);
  private TTextField textLocalizar               = new TTextField(50, TTextField.TEXTO);

  private JButton buttonOkAssociacao     = new JButton("OK");

  private ModeloGridTable modeloAssoaciacao   = new ModeloGridTable(new String[]{"Descrição Medicamento", "Código Tasy"});
  private JTable tableAssociacao              = new JTable(modeloAssoaciacao);
  private JScrollPane scrollAssociacao        = new JScrollPane(tableAssociacao);

  private JPanel panelPesquisa                  = new JPanel(new BorderLayout());

  /**
   * Model row index of the row loaded into the top fields by Space, or -1 when the OK button
   * should append a new row instead of overwriting one.
   */
  private int linhaEdicao = -1;

  /**
   * Picks the constructor that matches the owner's type; any other Window, or null, gets null back
   * instead of a dialog.
   */
  public static JanelaAssociacaoMedicamentos novaInstancia(Window pai) {
    if (pai instanceof Dialog) {
      return new JanelaAssociacaoMedicamentos((Dialog)pai);
    } else if (pai instanceof Frame) {
      return new JanelaAssociacaoMedicamentos((Frame)pai);
    }
    return null;
  }

  public JanelaAssociacaoMedicamentos(Dialog pai) {
    super(pai, "Associando medicamentos");
    montaTela();
    carregarDados();
  }

  public JanelaAssociacaoMedicamentos(Frame pai) {
    super(pai, "Associando medicamentos");
    montaTela();
    carregarDados();
  }

  /**
   * Lays out four grid rows. Row 0 holds the labels. Row 1 holds the description field, which is
   * the only one that stretches, then the code field and the OK button. Row 2 holds the table,
   * spanning all three columns and filling both ways. Row 3 holds the search panel.
   */
  private void montaTela() {
    JPanel panelCentral = getPanelCentral();

    Dimension d = null;

    panelCentral.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 1, 0, 0);
    c.weightx = 0d;
    c.weighty = 0d;

    labelMedicamento.setLabelFor(textMedicamentoDescricao);
    labelMedicamento.setDisplayedMnemonic('D');
    panelCentral.add(labelMedicamento, c);

    c.gridx++;
    labelCodigoTasy.setLabelFor(textMedicamentoCodigoTasy);
    labelCodigoTasy.setDisplayedMnemonic('M');
    panelCentral.add(labelCodigoTasy, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 1d;
    c.fill = GridBagConstraints.HORIZONTAL;

    textMedicamentoDescricao.setPreferredSize(d = new Dimension(20, 20));
    textMedicamentoDescricao.setMinimumSize(d);
    panelCentral.add(textMedicamentoDescricao, c);

    c.gridx++;
    c.weightx = 0d;
    c.fill = GridBagConstraints.NONE;

    textMedicamentoCodigoTasy.setPreferredSize(d = new Dimension(80, 20));
    textMedicamentoCodigoTasy.setMinimumSize(d = new Dimension(80, 20));
    panelCentral.add(textMedicamentoCodigoTasy, c);

    c.gridx++;
    buttonOkAssociacao.setMinimumSize(d = new Dimension(40, 20));
    buttonOkAssociacao.setPreferredSize(d);
    buttonOkAssociacao.setMargin(new Insets(1, 1, 1, 1));
    buttonOkAssociacao.addActionListener(this);
    buttonOkAssociacao.setMnemonic('K');
    panelCentral.add(buttonOkAssociacao, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1d;
    c.weighty = 1d;

    modeloAssoaciacao.setColumnSize(new int[]{0, 80}, tableAssociacao);
    scrollAssociacao.setMinimumSize(d = new Dimension(20, 120));
    scrollAssociacao.setPreferredSize(d = new Dimension(20, 120));
    // The model itself listens to header clicks, and the table starts sorted by description;
    // montaListeners later adds a second header listener.
    tableAssociacao.getTableHeader().addMouseListener(modeloAssoaciacao);
    modeloAssoaciacao.ordenarColuna(0);

    panelCentral.add(scrollAssociacao, c);

    c.gridy++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weighty = 0d;

    panelCentral.add(panelPesquisa, c);

    panelPesquisa.add(labelLocalizar, BorderLayout.WEST);

    textLocalizar.setMinimumSize(d = new Dimension(20, 20));
    textLocalizar.setPreferredSize(d);
    panelPesquisa.add(textLocalizar, BorderLayout.CENTER);

    setSize(350, 350);
    setResizable(false);
    ScreenUtil.centralizar(this);

    // montaListeners runs before the OK button text is changed, and the base dialog's Save button
    // keeps this class as its action handler through actionPerformed.
    montaListeners();
    //formatar o botão salvar
    getBotaoOK().setText("Salvar");
    getBotaoOK().setMnemonic('S');

    //desmontar o ESC do panel
    ((JComponent)getContentPane()).getActionMap().remove("escape");
    ScreenUtil.requisitarFoco(textMedicamentoDescricao);
    Funcoes.montaEnter(panelCentral);
  }

  private void montaListeners() {
    // Any press on the header abandons the pending edit, so a sort cannot leave linhaEdicao
    // pointing at a different row.
    tableAssociacao.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // a reordenação pelo cabeçalho pode mover a linha em edição
        linhaEdicao = -1;
      }
    });
    tableAssociacao.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        //se a tecla delete foi pressionada
        if (e.getKeyCode() == KeyEvent.VK_DELETE && tableAssociacao.getSelectedRow() > -1) {
          if (Funcoes.mensagem(JanelaAssociacaoMedicamentos.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            int linhaExcluida = tableAssociacao.getSelectedRow();
            modeloAssoaciacao.removeLine(linhaExcluida);
            if (linhaExcluida == linhaEdicao) {
              linhaEdicao = -1;
            } else if (linhaExcluida < linhaEdicao) {
              linhaEdicao--;
            }
          }
        } else if (e.getKeyCode() == KeyEvent.VK_SPACE && tableAssociacao.getSelectedRow() > -1) {
          //copiando os dados
          linhaEdicao = tableAssociacao.getSelectedRow();
          textMedicamentoDescricao.setText(modeloAssoaciacao.getValueAt(linhaEdicao, 0).toString());
          textMedicamentoCodigoTasy.setText(modeloAssoaciacao.getValueAt(linhaEdicao, 1).toString());
          ScreenUtil.requisitarFoco(textMedicamentoDescricao);
        }
      }
    });

    textLocalizar.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        // Runs on key release, so the text already includes the typed character. It searches the
        // column the grid is currently sorted by, then selects and scrolls to the match; when
        // nothing matches, the selection is left alone.
        int linha = modeloAssoaciacao.localizarParcial(modeloAssoaciacao.getColunaOrdenacao(), textLocalizar.getText());
        if (linha != -1) {
          tableAssociacao.getSelectionModel().setSelectionInterval(linha, linha);
          tableAssociacao.scrollRectToVisible(tableAssociacao.getCellRect(linha, 0, false));
        }
      }
    });
  }

  /**
   * Each record's configuration is read for the assocnomemed and assocmedtasy tags, the same tags
   * salvar writes. Records with an empty configuration add no row. The final sort keeps the
   * current column and direction.
   */
  private void carregarDados() {
    ArrayList<DadosIntegracaoHospitalBean> listaDados = null;
    try {
      // If loading throws, the message is shown and the dialog still opens with an empty grid, with
      // saving disabled.
      listaDados = new DadosIntegracaoHospitalService().getBeans("E");
    } catch (ThreadDaoException e) {
      ErrorLogger.mostraMensagem(JanelaAssociacaoMedicamentos.this, "Não foi possível carregar os dados das associações.\n" + e.getMessage(), e.getStackTrace());
      getBotaoOK().setEnabled(false);
    }

    if (listaDados != null) {
      for (DadosIntegracaoHospitalBean dados : listaDados) {
        String xml = dados.getConfiguracao();
        if (!Funcoes.textoVazio(xml)) {
          String medicamento = StringUtil.getValor(xml, "assocnomemed", true);
          String codigoTasy = StringUtil.getValor(xml, "assocmedtasy", true);
          modeloAssoaciacao.addLine(new Object[]{medicamento, codigoTasy});
        }
      }
    }
    modeloAssoaciacao.ordenarColunaSemTrocarSentido(modeloAssoaciacao.getColunaOrdenacao());
  }

  /**
   * After salvar the dialog is disposed even when salvar returned early on an error, because
   * salvar shows its own error messages.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    //Botão salvar presionado
    if (e.getSource() == getBotaoOK()) {
      //tentar salvar todos os dados alterados
      salvar();
      dispose();
      //Botão OK da associação
    } else if (e.getSource() == buttonOkAssociacao) {
      adicionaAssociacao();
    } else {
      super.actionPerformed(e);
    }
  }

  /**
   * Both fields empty only moves focus to the code field, with no message. If just one is empty, a
   * warning names the missing one. The duplicate check compares descriptions case-insensitively
   * and skips the row being edited. So editing "Dipirona" into "dipirona" is allowed, but adding a
   * new "DIPIRONA" while "Dipirona" exists is rejected.
   */
  private void adicionaAssociacao() {
    String medicamento = textMedicamentoDescricao.getText();
    String codigoTasy = textMedicamentoCodigoTasy.getText();

    if (Funcoes.textoVazio(medicamento) && Funcoes.textoVazio(codigoTasy)) {
      ScreenUtil.requisitarFoco(textMedicamentoCodigoTasy);
      return;
    } else if (Funcoes.textoVazio(medicamento)) {
      Funcoes.mensagem(this, "A descrição do medicamento deve ser informada.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textMedicamentoDescricao);
      return;
    } else if (Funcoes.textoVazio(codigoTasy)) {
      Funcoes.mensagem(this, "O código do Tasy do medicamento deve ser informado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textMedicamentoCodigoTasy);
      return;
    } else {
      for (int i = 0; i < modeloAssoaciacao.getRowCount(); i++) {
        //a linha em edição não conta como duplicada
        if (i != linhaEdicao && modeloAssoaciacao.getValueAt(i, 0).toString().equalsIgnoreCase(medicamento)) {
          Funcoes.mensagem(this, "O medicamento já foi associado.", JOptionPane.WARNING_MESSAGE);
          return;
        }
      }

      // The edited row is overwritten in place and the edit mode ends. Otherwise a new row is
      // appended. Either way the grid is re-sorted without flipping the sort direction.
      if (linhaEdicao > -1) {
        modeloAssoaciacao.setValueAt(textMedicamentoDescricao.getText(), linhaEdicao, 0);
        modeloAssoaciacao.setValueAt(textMedicamentoCodigoTasy.getText(), linhaEdicao, 1);
        linhaEdicao = -1;
      } else {
        modeloAssoaciacao.addLine(new Object[]{medicamento, codigoTasy});
      }
      textMedicamentoDescricao.clear();
      textMedicamentoCodigoTasy.clear();
      modeloAssoaciacao.ordenarColunaSemTrocarSentido(modeloAssoaciacao.getColunaOrdenacao());
      ScreenUtil.requisitarFoco(textMedicamentoDescricao);
    }
  }

  /**
   * Works in three steps. It first removes every stored type "E" association, and if that fails it
   * returns without inserting anything. It then inserts one record per grid row. Finally it
   * commits through Conexao.arquivaSQL, so the stored set ends up equal to the grid.
   */
  private void salvar() {
    //remove todos os dados antigos
    DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();

    try {
      service.removerAssociacoes("E");
    } catch (SQLException e) {
      ErrorLogger.mostraMensagem(this, "Não foi possível remover as associações antigas.\n" + e.getMessage(), e.getStackTrace());
      return;
    }

    for (int i = 0; i < modeloAssoaciacao.getRowCount(); i++) {
      String nomeMedicamento = modeloAssoaciacao.getValueAt(i, 0).toString();
      // Each row becomes an assocmed element holding the description and the code, the format
      // carregarDados parses back.
      XMLStringBuilder xml = new XMLStringBuilder();
      xml.abrir("assocmed");
      xml.escrever("assocnomemed", nomeMedicamento);
      xml.escrever("assocmedtasy", modeloAssoaciacao.getValueAt(i, 1).toString());

      try {
        // If closing the element fails, a message is shown, but the loop still builds and inserts
        // the bean with whatever getXML returns.
        xml.fechar("assocmed");
      } catch (Exception e) {
        ErrorLogger.mostraMensagem(this, "Não foi possível gerar xml de associação de medicamentos.\n" + e.getMessage(), e.getStackTrace());
      }

      // A null codigo is passed for every row, so each row is inserted as a new record. The
      // description is also copied into descricao.
      DadosIntegracaoHospitalBean bean = new DadosIntegracaoHospitalBean();
      bean.setCodigo(null);
      bean.setTipo("E");
      bean.setDescricao(nomeMedicamento);
      bean.setConfiguracao(xml.getXML());

      //Inserir os dados no evtevex
      try {
        service.insert(bean, null, Variaveis.filialPadrao, null);
      } catch (Exception e) {
        // A failed insert undoes the whole save, shows a message and returns.
        try {
          // An error thrown by the rollback itself is ignored, so the original insert error is the
          // one shown.
          Conexao.anulaSQL();
        } catch (SQLException anulaErro) {}
        ErrorLogger.mostraMensagem(this, "Não foi possível inserir associação.\n" + e.getMessage(), e.getStackTrace());
        return;
      }
    }

    try {
      // The commit happens once, after all rows are inserted. If it fails, a rollback is attempted
      // and the error is shown.
      Conexao.arquivaSQL();
    } catch (SQLException e) {
      try {
        Conexao.anulaSQL();
      } catch (SQLException arquivaErro) {}
      ErrorLogger.mostraMensagem(this, "Não foi possível gravar associações.\n" + e.getMessage(), e.getStackTrace());
    }
  }
}
