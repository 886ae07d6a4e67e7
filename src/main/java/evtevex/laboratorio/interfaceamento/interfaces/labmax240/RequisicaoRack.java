/*
 * A modal dialog that builds a batch of tube positions for sending to the equipment. The caller
 * passes in exam rows (exames) and the column indexes to read from them. Leaving the barcode field
 * fills the exam combo through loadExamesRequisicao. Ok runs addRequisicao, which checks the input
 * with validaRequisicao and then adds rows to requisicoes, and populateTable redraws the table
 * from that list. Enviar checks the batch against pending exams with validarLote, unless reenvio
 * is set, and then hands requisicoes, curva and tuboFilho to ThreadEnvio. The dialog hides when
 * ThreadEnvio calls envioFinalizado, and Cancelar empties requisicoes before hiding, so
 * getRequisicoes then returns an empty list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class RequisicaoRack extends JDialog implements ActionListener,
    EnvioRackListener {
  private AbstractInterfaceamento equip;

  private JPanel panelRoot = new JPanel(new GridBagLayout());

  /**
   * Source rows, each an Object[] read only through the index fields below. The dialog reads this
   * list and never changes it.
   */
  private ArrayList exames;
  private int indexRequisicao;
  private int indexNomePaciente;
  private int indexExame;
  private int indexRack;
  private int indexTubo;
  private int indexMaterial;
  private int indexInterface;
  /**
   * Set by loadExamesRequisicao when a scanned tube suffix differs from the row's tube but an exam
   * is a curve exam. It is passed to ThreadEnvio together with tuboFilho, the numeric value of
   * that suffix.
   */
  private boolean curva;
  private int tuboFilho;
  private boolean reenvio;
  private PanelAbaAbstrata aba;

  /**
   * The maximum length covers a full barcode: filial digits, then requisition digits, then tube
   * digits.
   */
  private TTextField textCodigoBarras = ComponenteFactory.novoTTextField(
      ParametrosGerais.getDigitosTuboFilial() +
      ParametrosGerais.getDigitosTuboRequisicao() +
      ParametrosGerais.getDigitosTuboTubo(), 1);
  private TTextField textNomePaciente = ComponenteFactory.novoTTextField(50, 3);
  private TTextField textCarrossel = ComponenteFactory.novoTTextField(6, 1);
  private TTextField textPosicao = ComponenteFactory.novoTTextField(6, 1);
  private JComboBox comboExames = ComponenteFactory.novoJComboBox(this);
  private JButton buttonAddRequisicao = ComponenteFactory.novoJButton("Ok", 'o',
      this);
  private ModeloGridTable tableModel = new ModeloGridTable(new String[] {
      "Código", "Paciente", "Exame", "Rack", "Tubo"});
  private JTable tableRequisicao = new JTable(tableModel);
  private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
  private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e',
      this);
  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c',
      this);
  /**
   * Rows built by validaRequisicao, each Object[6]: requisition, patient, exam,
   * "carousel^position", tube from the source row, and the tube suffix scanned (empty if none).
   */
  private ArrayList requisicoes = new ArrayList();

  public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip,
                        ArrayList exames, int indexRequisicao,
                        int indexNomePaciente, int indexExame, int indexRack,
                        int indexTubo, boolean reenvio, PanelAbaAbstrata aba,
                        int indexInterface, int indexMaterial) {
    super(parent);
    this.equip = equip;
    this.exames = exames;
    this.indexRequisicao = indexRequisicao;
    this.indexNomePaciente = indexNomePaciente;
    this.indexExame = indexExame;
    this.indexRack = indexRack;
    this.indexTubo = indexTubo;
    this.indexInterface = indexInterface;
    this.indexMaterial = indexMaterial;
    this.reenvio = reenvio;
    this.curva = false;
    this.aba = aba;
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    configTela();
  }

  private void configTela() {
    setPreferredSize(new Dimension(650, 350));
    setTitle("Rack");
    setModal(true);
    setResizable(false);
    setLayout(new BorderLayout());

    tableModel.setColumnSize(new int[] {
        100, 0, 80, 50, 1}, tableRequisicao);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    panelRoot.add(new JLabel("Requisição"), c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    panelRoot.add(new JLabel("Paciente"), c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    panelRoot.add(new JLabel("Exame(s)"), c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    panelRoot.add(new JLabel("Carrosel"), c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    panelRoot.add(new JLabel("Posicão"), c);

    textCodigoBarras.setPreferredSize(new Dimension(130, 20));
    textCodigoBarras.setMinimumSize(new Dimension(130, 20));
    c.gridx = 0;
    c.gridy++;
    c.fill = GridBagConstraints.NONE;
    panelRoot.add(textCodigoBarras, c);

    textNomePaciente.setPreferredSize(new Dimension(250, 20));
    textNomePaciente.setMinimumSize(new Dimension(250, 20));
    textNomePaciente.setEditable(false);
    textNomePaciente.setFocusable(false);
    c.gridx++;
    panelRoot.add(textNomePaciente, c);

    comboExames.setPreferredSize(new Dimension(100, 20));
    comboExames.setMinimumSize(new Dimension(100, 20));
    c.gridx++;
    panelRoot.add(comboExames, c);

    textCarrossel.setPreferredSize(new Dimension(65, 20));
    textCarrossel.setMinimumSize(new Dimension(65, 20));
    c.gridx++;
    panelRoot.add(textCarrossel, c);

    textPosicao.setPreferredSize(new Dimension(65, 20));
    textPosicao.setMinimumSize(new Dimension(65, 20));
    c.gridx++;
    panelRoot.add(textPosicao, c);

    buttonAddRequisicao.setPreferredSize(new Dimension(40, 20));
    buttonAddRequisicao.setMinimumSize(new Dimension(40, 20));
    c.gridx++;
    panelRoot.add(buttonAddRequisicao, c);

    c.gridx = 0;
    c.gridy++;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1;
    c.weightx = 1;
    c.gridwidth = 7;
    panelRoot.add(scrollTable, c);

    panelButton.add(buttonEnviar);
    panelButton.add(buttonCancelar);
    c.gridx = 0;
    c.gridy++;
    c.weighty = 0;
    panelRoot.add(panelButton, c);

    // Exams are looked up as soon as the barcode field loses focus, so the combo is filled before
    // Ok is pressed.
    textCodigoBarras.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        loadExamesRequisicao();
      }
    });
    tableRequisicao.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (tableRequisicao.getSelectedRowCount() > 0) {
          if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // Table rows are rebuilt from requisicoes in the same order, so the selected row index
            // is also the list index.
            requisicoes.remove(tableRequisicao.getSelectedRow());
            populateTable();
          }
        }
      }
    });
    add(panelRoot, BorderLayout.CENTER);
    Funcoes.montaEnter(panelRoot);
    pack();
    setLocationRelativeTo(null);
  }

  /**
   * Opens SolicitarRack prefilled with the rack in column 3 and writes the new value back. A
   * cancelled or empty answer leaves the cell unchanged. Only the table cell changes; the matching
   * row in requisicoes does not.
   */
  private void alteraRack(int linha) {
    String rack = (String) tableRequisicao.getValueAt(linha, 3);
    SolicitarRack tela = new SolicitarRack();
    tela.setRack(rack);
    tela.setVisible(true);
    rack = tela.getRack();
    if (!Funcoes.textoVazio(rack)) {
      tableRequisicao.setValueAt(rack, linha, 3);
    }
  }

  /**
   * Checks run in this order: code and patient, then a selected exam, then carousel and position,
   * then duplicates, then a lookup in exames. The first failure shows a message and returns false.
   * With adicionaLista false the method only validates; addRequisicao calls it again with true to
   * add the rows.
   */
  private boolean validaRequisicao(boolean adicionaLista) {
    String requisicao = textCodigoBarras.getText();
    String paciente = textNomePaciente.getText();
    String exameSelecionado = (comboExames.getItemCount() > 0) ?
        comboExames.getSelectedItem().toString() : "";
    String carrocel = textCarrossel.getText();
    String posicao = textPosicao.getText();
    boolean achou = false;
    if (Funcoes.textoVazio(requisicao) || Funcoes.textoVazio(paciente)) {
      Funcoes.mensagem(this, "Requisição não incorreta", Funcoes.MENSAGEM_INFORMACAO);
      return false;
    }
    if (Funcoes.textoVazio(exameSelecionado)) {
      Funcoes.mensagem(this, "Exames não localizados para a requisição", Funcoes.MENSAGEM_INFORMACAO);
      return false;
    }
    if (Funcoes.textoVazio(carrocel) || Funcoes.textoVazio(posicao)) {
      Funcoes.mensagem(this, "Posição incorreta", Funcoes.MENSAGEM_INFORMACAO);
      return false;
    }

    // A new entry is rejected if any stored row already uses the same "carousel^position"
    // (case-insensitive). It is also rejected if the scanned code starts with a stored requisition
    // and the selected exam text contains that row's exam.
    if (requisicoes.size() > 0) {
      for (int i = 0; i < requisicoes.size(); i++) {
        Object[] req = (Object[]) requisicoes.get(i);
        String rack = req[3].toString();
        String exame = req[2].toString();
        String rack_new = textCarrossel.getText() + "^" +
            textPosicao.getText();
        if (rack_new.equalsIgnoreCase(rack)) {
          Funcoes.mensagem(this, "Rack já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
          return false;
        }
        String examesCombo = comboExames.getSelectedItem().toString();
        if ( (requisicao.regionMatches(true, 0, req[0].toString(), 0,
                                       req[0].toString().length())) &&
            (examesCombo.indexOf(exame) >= 0)) {
          Funcoes.mensagem(this, "Requisição já adicionada!", Funcoes.MENSAGEM_INFORMACAO);
          return false;
        }
      }
    }

    // With, say, 2 filial, 6 requisition and 2 tube digits, "0112345601" becomes requisition
    // "01123456" with tubo "01". A 9-character code is cut to 8 characters and tubo stays empty.
    String tubo = "";
    if (requisicao.trim().length() >
        ParametrosGerais.getDigitosTuboFilial() +
        ParametrosGerais.getDigitosTuboRequisicao()) {
      if (ParametrosGerais.getDigitosTuboFilial() +
          ParametrosGerais.getDigitosTuboRequisicao() +
          ParametrosGerais.getDigitosTuboTubo() == requisicao.trim().length()) {
        tubo = requisicao.substring
            (ParametrosGerais.getDigitosTuboFilial() +
             ParametrosGerais.getDigitosTuboRequisicao());
      }
      requisicao = requisicao.substring(0,
          ParametrosGerais.getDigitosTuboFilial() +
          ParametrosGerais.getDigitosTuboRequisicao());
    }

    for (int i = 0; i < exames.size(); i++) {
      Object[] linha = (Object[]) exames.get(i);
      String req = linha[indexRequisicao].toString();
      if (req.equalsIgnoreCase(requisicao)) {
        // A row matches if its exam equals the selected item or contains its text, so a combo
        // entry and a source row can hold several exams separated by spaces.
        if (comboExames.getSelectedItem().equals(linha[indexExame]) ||
            (linha[indexExame].toString().contains(comboExames.
            getSelectedItem().toString()))) {
          if (adicionaLista) {
            String exaReq = comboExames.getSelectedItem().toString();
            // Each space-separated exam becomes its own row with the same rack. Selecting "GLI
            // COL" adds two rows.
            String[] exas = exaReq.split(" ");
            for (String s : exas) {
              Object[] line = new Object[6];
              line[0] = req; // requisicao
              line[1] = linha[indexNomePaciente].toString(); // nomePaciente
              line[2] = s; // exame
              //retorna: rack^posicao
              line[3] = textCarrossel.getText() + "^" + textPosicao.getText(); // rack
              line[4] = linha[indexTubo].toString(); // tubo
              line[5] = tubo; // tubo
              requisicoes.add(line);
            }
          }
          achou = true;
        }
      }
    }
    if (!achou)
      Funcoes.mensagem(this, "Requisição não encontrada!", Funcoes.MENSAGEM_INFORMACAO);
    return achou;
  }

  /**
   * Does nothing unless the trimmed code is exactly requisition length or full barcode length. The
   * combo is cleared only after that check passes. A requisition-only code lists every exam of
   * that requisition. A full code lists the exams whose row tube matches the suffix. For the other
   * rows of the same requisition it lists only the exams that BDUtil reports as curve exams.
   */
  private void loadExamesRequisicao() {
    String requisicao = textCodigoBarras.getText();
    if (Funcoes.textoVazio(requisicao))
      return;
    if (requisicao.trim().length() !=
        ParametrosGerais.getDigitosTuboFilial() +
        ParametrosGerais.getDigitosTuboRequisicao() && requisicao.trim().length() !=
        ParametrosGerais.getDigitosTuboFilial() +
        ParametrosGerais.getDigitosTuboRequisicao() +
        ParametrosGerais.getDigitosTuboTubo())
      return;
    comboExames.removeAllItems();
    for (int i = 0; i < exames.size(); i++) {
      Object[] linha = (Object[]) exames.get(i);
      String req = linha[indexRequisicao].toString();
      if (requisicao.trim().length() ==
          ParametrosGerais.getDigitosTuboFilial() +
          ParametrosGerais.getDigitosTuboRequisicao()) {
        if (req.equalsIgnoreCase(requisicao)) {
          comboExames.addItem(linha[indexExame]);
          textNomePaciente.setText(linha[indexNomePaciente].toString());
        }
      }
      else {
        String tubo = requisicao.substring
            (ParametrosGerais.getDigitosTuboFilial() +
             ParametrosGerais.getDigitosTuboRequisicao());
        String rq = requisicao.substring(0,
            ParametrosGerais.getDigitosTuboFilial() +
            ParametrosGerais.getDigitosTuboRequisicao());
        String tb = linha[indexTubo].toString();
        // Pads the stored tube with zeros to the barcode's tube width so it can be compared with
        // the scanned suffix; with 2 digits, "1" becomes "01".
        tb = Funcoes.preencheZero(tb, ParametrosGerais.getDigitosTuboTubo());
        if (req.equalsIgnoreCase(rq)) {
          if (tubo.equalsIgnoreCase(tb)) {
            comboExames.addItem(linha[indexExame]);
            textNomePaciente.setText(linha[indexNomePaciente].toString());
          }
          else {
            String filCodigo = requisicao.substring(0,
                ParametrosGerais.getDigitosTuboFilial());
            String requis = requisicao
                .substring(ParametrosGerais.getDigitosTuboFilial(),
                           ParametrosGerais.getDigitosTuboFilial() +
                           ParametrosGerais.getDigitosTuboRequisicao());
            String exames = linha[indexExame].toString();
            String[] split = exames.split(" ");
            // Each exam in the row is checked on its own. A database error is shown and the loop
            // moves on to the next exam.
            for (String exa : split) {
              try {
                boolean exameCurva = BDUtil.
                    isExameCurva(filCodigo, linha[indexInterface].toString(), exa,
                                 linha[indexMaterial].toString());
                if (exameCurva) {
                  comboExames.addItem(exa);
                  textNomePaciente.setText(linha[indexNomePaciente].toString());
                  this.curva = true;
                  tuboFilho = Integer.parseInt(tubo);
                }
              }
              catch (SQLException e) {
                ErrorLogger.mostraMensagem(this,
                                           "Erro  - " + e.getMessage(),
                                           e.getStackTrace());
              }
            }
          }
        }
      }
    }
    // The combo stays disabled when no exam matched, so validaRequisicao then reports that no
    // exams were found.
    comboExames.setEnabled(comboExames.getItemCount() > 0);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonCancelar) {
      requisicoes.clear();
      setVisible(false);
    }
    else if (e.getSource() == buttonAddRequisicao) {
      addRequisicao();
    }
    else if (e.getSource() == buttonEnviar) {
      // When reenvio is set, the check against pending racks is skipped.
      if (reenvio || validarLote())
        enviar();
    }
  }

  private void addRequisicao() {
    if (validaRequisicao(false)) {
      if (Funcoes.textoVazio(textCarrossel.getText()) ||
          Funcoes.textoVazio(textPosicao.getText())) {
        Funcoes.mensagem(this, "Rack não preenchida!", Funcoes.MENSAGEM_INFORMACAO);
        return;
      }

      // Moves to the next position so consecutive tubes fill the rack in order. parseInt throws if
      // the position is not numeric, before any row is added.
      int posicao = Integer.parseInt(textPosicao.getText()) + 1; // proxima
      // The first validaRequisicao call above already showed any message. This second call repeats
      // the checks and appends the rows.
      validaRequisicao(true);
      populateTable();
      textNomePaciente.setText("");
      comboExames.removeAllItems();
      textPosicao.setText(Integer.toString(posicao));
      textCodigoBarras.setText("");
      // Focus returns to the barcode field for the next scan, while the carousel value is kept.
      textCodigoBarras.grabFocus();
    }
  }

  private void populateTable() {
    // Clears every model row and then re-adds all of requisicoes, so the table always mirrors the
    // list after a delete or an add.
    while (tableRequisicao.getRowCount() > 0) {
      tableModel.removeLine(0);
    }
    for (int i = 0; i < requisicoes.size(); i++) {
      Object[] o = (Object[]) requisicoes.get(i);
      tableModel.addLine(o);
    }
    tableRequisicao.setModel(tableModel);
    // Selects and scrolls to the last row, which is the one added most recently.
    if (tableRequisicao.getRowCount() > 0) {
      tableRequisicao.setRowSelectionInterval(tableRequisicao.getRowCount() - 1,
                                              tableRequisicao.getRowCount() - 1);
      tableRequisicao.scrollRectToVisible(tableRequisicao.getCellRect(
          tableRequisicao.getRowCount() - 1, 0, false));
    }
  }

  /**
   * Loads the selected row back into the input fields. It reads the stored row with the same
   * column indexes used for source rows and splits the rack on "^" into carousel and position.
   */
  private void editaRequisicao() {
    int row = tableRequisicao.getSelectedRow();
    Object[] req = (Object[]) requisicoes.get(row);
    textCodigoBarras.setText(req[indexRequisicao].toString());
    textNomePaciente.setText(req[indexNomePaciente].toString());
    String[] rack = req[indexRack].toString().split("\\^", 0);
    textCarrossel.setText(rack[0]);
    textPosicao.setText(rack[1]);
    textPosicao.grabFocus();
  }

  public ArrayList getRequisicoes() {
    return requisicoes;
  }

  /**
   * Reloads the pending-exams tab first, so the check uses current data. The batch is rejected at
   * the first listed row whose requisition exists in exames and whose rack string matches any
   * pending row's rack.
   */
  private boolean validarLote() {
    //recarrega exames pendentes;
    ( (AbaDefaultPendentes) equip.examesPendentes).reloadExames();
    ArrayList pendentes = ( (AbaDefaultPendentes) equip.examesPendentes).
        getExames();
    String rack = "";
    for (int i = 0; i < requisicoes.size(); i++) {
      Object[] req = (Object[]) requisicoes.get(i);
      // The requisition is compared as a number, so a non-numeric code throws
      // NumberFormatException here.
      int requisicao = Integer.parseInt(req[indexRequisicao].toString());
      int row = validaExisteExame(requisicao);
      if (row >= 0) {
        if (req[3] != null) {
          rack = req[3].toString();
          if (validaExisteExamePendente(rack, pendentes)) {
            Funcoes.mensagem(this, "A rack " + rack +
                             " já esta cadastrada\npara exame que espera retorno!",
                             Funcoes.MENSAGEM_INFORMACAO);
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Returns the index of the first source row with the same numeric requisition, or -1. Leading
   * zeros do not matter: "00123" matches 123.
   */
  private int validaExisteExame(int requisicao) {
    for (int i = 0; i < exames.size(); i++) {
      Object[] exame = (Object[]) exames.get(i);
      int requisicaoExame = Integer.parseInt(exame[indexRequisicao].toString());
      if (requisicao == requisicaoExame) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Pending rows with a null rack are skipped, and the comparison ignores case.
   */
  private boolean validaExisteExamePendente(String contador,
                                            ArrayList pendentes) {
    for (int i = 0; i < pendentes.size(); i++) {
      Object[] pendente = (Object[]) pendentes.get(i);
      String contadorExame;
      if (pendente[indexRack] != null) {
        contadorExame = pendente[indexRack].toString();
        if (contador.equalsIgnoreCase(contadorExame)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The buttons and the table stay disabled while sending. The dialog is hidden only through
   * envioFinalizado.
   */
  private void enviar() {
    ThreadEnvio envio = new ThreadEnvio(requisicoes, indexRequisicao,
                                        indexRack, indexTubo, aba, tuboFilho,
                                        curva, equip);
    buttonEnviar.setEnabled(false);
    buttonCancelar.setEnabled(false);
    buttonAddRequisicao.setEnabled(false);
    tableRequisicao.setEnabled(false);
    // The listener is registered before start, so the thread cannot finish before envioFinalizado
    // is hooked up.
    envio.addEnvioRackListener(this);
    envio.start();
  }

  /**
   * Called through EnvioRackListener when ThreadEnvio finishes. Hiding the modal dialog returns
   * control to the code that showed it.
   */
  public void envioFinalizado() {
    setVisible(false);
  }
}
