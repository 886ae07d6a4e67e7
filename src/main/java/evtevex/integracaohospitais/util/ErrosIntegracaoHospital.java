/*
 * Shows a modal dialog listing the hospital integration errors collected by
 * TimerIntegracaoHospital, and lets the user inspect, search, mark as exported, resend or import
 * them. The outer class listens for integration start and finish, and refuses to open the dialog
 * while an integration runs; otherwise it pulls the current errors and opens the dialog only when
 * there is at least one. While the dialog is open the timer's wait flag is set, and because the
 * dialog is modal that flag is cleared only after the user closes it. Inside the dialog, selecting
 * a row fills the exception and stack panes and decides which buttons are enabled. Marking a row
 * as exported runs an update prepared when the dialog is built, then drops the row from both the
 * table and the error data.
 */
package evtevex.integracaohospitais.util;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaohospitais.util.salux.service.SaluxService;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ErrosIntegracaoHospital implements IntegracaoHospitalListener {
  /**
   * Static, so every instance shares it; integracaoIniciada sets it true, integracaoFinalizada
   * sets it false, and mostrarJanelaErrosIntegracao reads it to block the dialog while an
   * integration runs.
   */
  private static boolean isIntegracaoExecutando = false;
  public static boolean isAguardando = false;

  public void mostrarJanelaErrosIntegracao(Frame pai, ProtocoloIntegracaoHospital protocolo, boolean podeMarcarExportado) {
    if (isIntegracaoExecutando)
      Funcoes.mensagem(Laboratorio.getInstancia(), "Aguarde a finalização do processo de integração.", Funcoes.MENSAGEM_AVISO);
    else {
      // The errors come from the timer, not from a parameter; a null result or a count of zero
      // means nothing is shown and no message appears.
      DadosErrosIntegracaoHospital erros = TimerIntegracaoHospital.getErrosIntegracaoHospital();
      if (erros != null && erros.getQuantidadeErros() > 0) {
        mostraJanela(pai, protocolo, erros, podeMarcarExportado);
      }
    }
  }

  public void mostraJanela(Frame pai, ProtocoloIntegracaoHospital protocolo, DadosErrosIntegracaoHospital errosIntegracao, boolean podeMarcarExportado) {
    // Because the dialog is modal, setVisible(true) blocks until the dialog is hidden, so dispose
    // and the reset of the wait flag run only after the user closes it.
    TimerIntegracaoHospital.setAguardar(true);
    JanelaErrosIntegracaoHospital janelaErros = new JanelaErrosIntegracaoHospital(pai, protocolo, errosIntegracao, podeMarcarExportado);
    janelaErros.setVisible(true);
    janelaErros.dispose();
    TimerIntegracaoHospital.setAguardar(false);
  }

  public void integracaoIniciada() { isIntegracaoExecutando = true;  }

  public void integracaoFinalizada() { isIntegracaoExecutando = false; }

  class JanelaErrosIntegracaoHospital extends JDialog implements ActionListener {
    /**
     * Indexes into each row of modeloLogs. COLUNA_OBJETO (6) is the seventh value added to every
     * row: the IntegracaoHospitalException itself, which has no header and is read back with
     * getValueAt to drive the panes, the search and the import.
     */
    private final int COLUNA_HOSPITAL_EVTEVEX = 0;
    private final int COLUNA_EVTEVEX_HOSPITAL = 1;
    private final int COLUNA_FILIAL = 2;
    private final int COLUNA_LOG = 3;
    private final int COLUNA_TIPO = 4;
    private final int COLUNA_XML = 5;
    private final int COLUNA_OBJETO = 6;
    private JLabel labelLocalizar = new JLabel("Localizar XML contendo:");
    private TTextField textLocalizar = new TTextField();
    private JPanel panelLogs = new JPanel(new GridBagLayout());
    private JPanel panelExcecao = new JPanel(new BorderLayout());
    private JPanel panelPilhaExcecao = new JPanel(new BorderLayout());
    private JPanel panelBotoes = new JPanel(new BorderLayout());
    private JButton buttonMarcarComoExportado = new JButton("Marcar como exportado");
    private JButton buttonReenviarComandos = new JButton("Reenviar comandos");
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonLocalizar = new JButton("Localizar");
    private JButton buttonImportar = new JButton("Importar");

    private ModeloGridTable modeloLogs = new ModeloGridTable(new String[]{"H>J", "J>H", "Fil.",
        "Log", "Tipo", "XML/Mensagem"}) {

      // Columns 0 and 1 report Boolean, so JTable draws the H>J and J>H flags as check boxes
      // instead of the text true/false.
      @Override
      public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0 || columnIndex == 1)
          return Boolean.class;
        else
          return super.getColumnClass(columnIndex);
      }
    };

    private JTable tableLogs = new JTable(modeloLogs);
    private JScrollPane scrollLogs = new JScrollPane(tableLogs);

    private JTextPane textPaneExcecao = new JTextPane();
    private JScrollPane scrollExcecao = new JScrollPane(textPaneExcecao);

    private JTextPane textPanePilhaExcecao = new JTextPane();
    private JScrollPane scrollPilhaExcecao = new JScrollPane(textPanePilhaExcecao);

    private PreparedStatement prstMarcarExportado = null;

    private ProtocoloIntegracaoHospital protocolo = null;
    private DadosErrosIntegracaoHospital errosIntegracao = null;
    private boolean podeMarcarExportado = false;

    public JanelaErrosIntegracaoHospital(Frame pai, ProtocoloIntegracaoHospital protocolo, DadosErrosIntegracaoHospital errosIntegracao, boolean podeMarcarExportado) {
      super(pai);
      this.protocolo = protocolo;
      this.errosIntegracao = errosIntegracao;
      this.podeMarcarExportado = podeMarcarExportado;
      setTitle("Erros de Integração" + (protocolo != null ? " - " + protocolo.getNome() : ""));
      setModal(true);
      montaTela();
      carregaDados();
      StringBuilder buf = new StringBuilder();
      buf.append(" update exportaintegracaohospital ");
      buf.append("    set eih_exportado = true ");
      buf.append("  where fil_codigo = ? ");
      buf.append("    and eih_codigo = ? ");
      // Prepared once per dialog and reused by every mark-as-exported click; parameter 1 is the
      // branch (fil_codigo) and parameter 2 is the log (eih_codigo).
      prstMarcarExportado = Conexao.getPreparedStatement(buf.toString());
    }

    /**
     * Process and hospital errors are flagged H>J, Evtevex errors J>H. Hospital errors carry no
     * branch, so their rows can never be marked as exported.
     */
    private void carregaDados() {
      // Clearing first lets the model be rebuilt without duplicates; rows are added in the order
      // process, hospital, Evtevex, and any null list is skipped.
      modeloLogs.clear();
      if (errosIntegracao != null) {
        if (errosIntegracao.errosProcesso != null) {
          for (int i = 0; i < errosIntegracao.errosProcesso.size(); i++) {
            IntegracaoHospitalException erro = errosIntegracao.errosProcesso.get(i);
            // Newlines are stripped so the message fits on one line in its cell; the selection
            // pane still shows the full text with its line breaks.
            String erroAux = erro.getMensagemErro().replace("\n", "");
            modeloLogs.addLine(new Object[]{true, false, erro.getFilial(), erro.getLog(),
                erro.getRequisicao(), erroAux, erro});
          }
        }
        if (errosIntegracao.errosHospital != null) {
          for (int i = 0; i < errosIntegracao.errosHospital.size(); i++) {
            IntegracaoHospitalException erro = errosIntegracao.errosHospital.get(i);
            String erroAux = erro.getMensagemErro().replace("\n", "");
            modeloLogs.addLine(new Object[]{true, false, null, erro.getLog(), null, erroAux, erro});
          }
        }
        if (errosIntegracao.errosEvtevex != null) {
          for (int i = 0; i < errosIntegracao.errosEvtevex.size(); i++) {
            IntegracaoHospitalException erro = errosIntegracao.errosEvtevex.get(i);
            String erroAux = erro.getMensagemErro().replace("\n", "");
            // Evtevex errors show toString() in the message column instead of the flattened message.
            modeloLogs.addLine(new Object[]{false, true, erro.getFilial(), erro.getLog(),
                erro.getTipo(), erro.toString(), erro});
          }
        }
      }
    }

    private void montaPanelLogs() {
      panelLogs.setBorder(new TitledBorder("Logs"));
      // The table spans all three grid columns of row 0 and takes all extra space; row 1 holds the
      // label, search field and button, and only the field stretches horizontally.
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 0;
      c.gridy = 0;
      c.insets = new Insets(1, 1, 1, 1);
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.gridwidth = 3;
      panelLogs.add(scrollLogs, c);

      c.gridy++;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      labelLocalizar.setDisplayedMnemonic('o');
      labelLocalizar.setLabelFor(textLocalizar);
      panelLogs.add(labelLocalizar, c);

      c.gridx++;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      textLocalizar.setPreferredSize(new Dimension(20, 20));
      textLocalizar.setMinimumSize(new Dimension(20, 20));
      panelLogs.add(textLocalizar, c);

      c.gridx++;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      buttonLocalizar.setMnemonic('L');
      buttonLocalizar.setPreferredSize(new Dimension(100, 20));
      buttonLocalizar.setMinimumSize(new Dimension(100, 20));
      buttonLocalizar.setMargin(new Insets(1,1,1,1));
      buttonLocalizar.addActionListener(this);
      panelLogs.add(buttonLocalizar, c);

      modeloLogs.setColumnSize(new int[]{40, 40, 40, 70, 40, 0}, tableLogs);

      // Runs on every selection change. For a selected row it builds a message section followed by
      // an XML section, adds the blank-line separator only if the message section was written, and
      // skips either section when its text is empty.
      tableLogs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          int row = tableLogs.getSelectedRow();
          if (row > -1) {
            IntegracaoHospitalException excecao = (IntegracaoHospitalException) modeloLogs.getValueAt(row, COLUNA_OBJETO);
            if (excecao != null) {
              StringBuilder buf = new StringBuilder();
              if (!Funcoes.textoVazio(excecao.getMensagemErro())) {
                buf.append("***MENSAGEM DE ERRO***");
                buf.append("\n");
                buf.append(excecao.getMensagemErro());
              }
              if (!Funcoes.textoVazio(excecao.getXmlOperacao())) {
                if (!Funcoes.textoVazio(buf.toString()))
                  buf.append("\n\n");
                buf.append("***XML***");
                buf.append("\n");
                buf.append(excecao.getXmlOperacao());
              }
              textPaneExcecao.setText(buf.toString());
              // A returned stack trace string is preferred, with <br> turned into newlines;
              // otherwise the pane shows the exception object's own stack trace, one frame per
              // line.
              if (!Funcoes.textoVazio(excecao.getStackTraceRetornado())) {
                String stackTrace = excecao.getStackTraceRetornado();
                stackTrace = stackTrace.replace("<br>", "\n");
                textPanePilhaExcecao.setText(stackTrace);
              } else {
                buf.setLength(0);
                for (StackTraceElement element : excecao.getStackTrace()) {
                  buf.append(element.toString()).append("\n");
                }
                textPanePilhaExcecao.setText(buf.toString());
              }
              // Import is only possible for errors that carry a log number.
              buttonImportar.setEnabled(excecao.log != null);
              // The scroll is queued so it runs after the updates queued by setText, leaving both
              // panes at the top of the new text.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  textPaneExcecao.scrollRectToVisible(new Rectangle(0, 0));
                  textPanePilhaExcecao.scrollRectToVisible(new Rectangle(0, 0));
                }
              });
            }
          }
          // Called even when no row is selected, so clearing the selection disables the mark
          // button.
          controlaBotaoMarcarExportado();
        }
      });
      // Queries the selected error's log and branch through SaluxService, using a statement from
      // ConexaoTemporaria that is closed in finally whether or not the query fails; failures are
      // only printed to standard error.
      buttonImportar.addActionListener(e -> {
        SaluxService service = new SaluxService();
        int row = tableLogs.getSelectedRow();
        if (row > -1) {
            IntegracaoHospitalException excecao = (IntegracaoHospitalException) modeloLogs.getValueAt(row, COLUNA_OBJETO);

          Statement st = ConexaoTemporaria.getStatement();
          try {
            service.consultarLogIntegracao(st, excecao.log, excecao.filial);
          } catch (Exception e1) {
            e1.printStackTrace();
          }finally {
            DBUtil.fecharStatement(st);
          }
        }
      });
      tableLogs.setDefaultRenderer(Object.class, new LogRenderer());
      DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
      centerRenderer.setVerticalAlignment(DefaultTableCellRenderer.CENTER);
      tableLogs.setDefaultRenderer(Object.class, centerRenderer);
    }

    private void montaPanelExcecao() {
      panelExcecao.setBorder(new TitledBorder("Exceção"));
      panelExcecao.add(scrollExcecao);
      textPaneExcecao.setEditable(false);
    }

    private void montaPanelPilhaExcecao() {
      panelPilhaExcecao.setBorder(new TitledBorder("Pilha de exceção"));
      panelPilhaExcecao.add(scrollPilhaExcecao);
      textPanePilhaExcecao.setEditable(false);
    }

    /**
     * Vertical weights give the logs and exception panes 40% each of the extra height, the stack
     * pane 20% and the buttons none; the panels are added before their contents are built, which
     * Swing allows because layout happens later.
     */
    private void montaTela() {
      JPanel panelCentral = (JPanel) getContentPane();
      panelCentral.setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.BOTH;
      c.gridheight = 1;
      c.gridwidth = 1;
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      c.weighty = 0.4;
      panelCentral.add(panelLogs, c);
      c.gridy++;
      c.weighty = 0.4;
      panelCentral.add(panelExcecao, c);
      c.gridy++;
      c.weighty = 0.2;
      panelCentral.add(panelPilhaExcecao, c);
      c.gridy++;
      c.weighty = 0.0;
      panelCentral.add(panelBotoes, c);
      montaPanelLogs();
      montaPanelExcecao();
      montaPanelPilhaExcecao();
      montaPanelBotoes();
      setSize(700, 500);
      setResizable(false);
      ScreenUtil.centralizar(this);
    }

    private void montaPanelBotoes() {
      JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelBotoes.add(panelEsquerda, BorderLayout.WEST);
      panelBotoes.add(panelDireita, BorderLayout.EAST);
      panelEsquerda.add(buttonMarcarComoExportado);
      // Resend is offered only when the general parameters select SIGH, whereas Import depends on
      // this dialog's protocolo being SALUX, compared by code; Import stays disabled until a row
      // with a log is selected.
      if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH) {
        buttonReenviarComandos.addActionListener(this);
        panelEsquerda.add(buttonReenviarComandos);
      }
      buttonImportar.setEnabled(false);
      if (protocolo != null && protocolo.getCodigo().equals(ProtocoloIntegracaoHospital.SALUX.getCodigo())) {
        panelEsquerda.add(buttonImportar);
      }
      panelDireita.add(buttonFechar);
      buttonMarcarComoExportado.setMnemonic('E');
      buttonMarcarComoExportado.addActionListener(this);
      buttonFechar.setMnemonic('F');
      buttonFechar.addActionListener(this);
      // No row is selected yet, so this leaves Mark as exported disabled.
      controlaBotaoMarcarExportado();
    }

    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == buttonFechar) {
        // Hiding the modal dialog returns control to mostraJanela, which then disposes it.
        setVisible(false);
      }
      else if (e.getSource() == buttonMarcarComoExportado) {
        marcarComoExportado();
      }
      else if (e.getSource() == buttonLocalizar) {
        localizar();
      }else if (e.getSource().equals(buttonReenviarComandos)){
        ReenviarInformacaoSigh reenvio = new ReenviarInformacaoSigh(this,"Reenvio de comandos");
        reenvio.setVisible(true);
      }else if (e.getSource() == buttonImportar) {
        SaluxService service = new SaluxService();
      }
    }

    /**
     * Acts only when a row is selected and both branch and log are present. An update that touches
     * zero rows is turned into an exception, so it takes the same path as a database error:
     * anulaSQL is called, any failure there is ignored so the original message still shows, and
     * the user sees the branch and log. On success arquivaSQL is called and the row leaves both
     * the table and errosIntegracao; for example, branch 1 with log 250 is removed from each.
     */
    private void marcarComoExportado() {
      int row = tableLogs.getSelectedRow();
      if (row > -1) {
        Integer filial = (Integer) modeloLogs.getValueAt(row, COLUNA_FILIAL);
        Long log = (Long) modeloLogs.getValueAt(row, COLUNA_LOG);
        if (log != null && filial != null) {
          try {
            prstMarcarExportado.setInt(1, filial);
            prstMarcarExportado.setLong(2, log);
            int qtde = prstMarcarExportado.executeUpdate();
            if (qtde == 0)
              throw new Exception("O log não foi atualizado. Filial = " + filial + ", log = " + log);
            Conexao.arquivaSQL();
            if (qtde > 0) {
              modeloLogs.removeLine(row);
              errosIntegracao.removerLog(filial, log);
            }
          }
          catch (Exception e) {
            try {
              Conexao.anulaSQL();
            }
            catch (Exception e1) {
            }
            ErrorLogger.mostraMensagem(this, "Não foi possível marcar o log como exportado.\n" + e.getMessage(), e.getStackTrace());
          }
        }
      }
    }

    /**
     * Enabled only when a row is selected, the caller allowed marking, and that row has a log
     * value.
     */
    private void controlaBotaoMarcarExportado() {
      int row = tableLogs.getSelectedRow();
      if (row > -1 && podeMarcarExportado) {
        buttonMarcarComoExportado.setEnabled(modeloLogs.getValueAt(row, COLUNA_LOG) != null);
      }
      else {
        buttonMarcarComoExportado.setEnabled(false);
      }
    }

    /**
     * Searches only each error's XML, case-sensitively, starting just below the current selection,
     * or at row 0 when nothing is selected, since getSelectedRow then returns -1. With row 3
     * selected in a 10-row table, rows 4 to 9 are checked. The first match is selected and
     * scrolled into view; if none matches, nothing changes and the search does not wrap back to
     * the top.
     */
    private void localizar() {
      if (Funcoes.textoVazio(textLocalizar))
        return;
      String textoLocalizar = textLocalizar.getText();
      int row = tableLogs.getSelectedRow() + 1;
      for (int i = row; i < modeloLogs.getRowCount(); i++) {
        IntegracaoHospitalException excecao = (IntegracaoHospitalException) modeloLogs.getValueAt(i, COLUNA_OBJETO);
        if (excecao != null) {
          String xml = excecao.getXmlOperacao();
          if (!Funcoes.textoVazio(xml) && xml.contains(textoLocalizar)) {
            tableLogs.getSelectionModel().setSelectionInterval(i, i);
            tableLogs.scrollRectToVisible(tableLogs.getCellRect(i, 0, false));
            return;
          }
        }
      }
    }

    /**
     * Renders a cell as word-wrapped text and grows the row to fit. Sizing the area to the column
     * width first makes getPreferredSize return the wrapped height, which becomes the row height
     * when it differs. Colors follow the look-and-feel selection colors or the table's own.
     */
    class LogRenderer extends JTextArea implements TableCellRenderer {
      public LogRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setText((value == null) ? "" : value.toString());
        setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);
        if (table.getRowHeight(row) != getPreferredSize().height) {
          table.setRowHeight(row, getPreferredSize().height);
        }
        if (isSelected) {
          setBackground((Color) UIManager.get("Table.selectionBackground"));
          setForeground((Color) UIManager.get("Table.selectionForeground"));
        }
        else {
          setBackground(table.getBackground());
          setForeground(table.getForeground());
        }
        return this;
      }
    }
  }

  ;
}
