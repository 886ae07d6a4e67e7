/*
 * Swing screen that finds finished lab results, groups them by client and emails the chosen ones
 * as PDF attachments, then records the send date on each exam. consultar builds a single SQL query
 * from the filter panel. carregaDados folds its rows into DadosCliente objects kept in
 * mapaClientes, and preencheDados lists them in the client table. Selecting a client fills two
 * grids from that client's DadosRequisicoesExames list: never-sent entries and already-sent second
 * copies. Sending reads the ticked rows back out of those grids, prints one PDF per requisition
 * and material, packs the PDFs into XML chunks of at most 20, logs each chunk through EmailUtil
 * and stamps examerequisicao. The tick state lives on each DadosRequisicoesExames object and
 * listeners keep it in step with the grids; the isCarregandoRequisicoesExames flag silences them
 * while a grid is refilled.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.util.CheckItemFiltro;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.codec.binary.Base64;

/**
 * actionPerformed here is the one handler for every button built with this as its listener. It
 * picks the branch by comparing the event source with each button field.
 */
public class EnviarEmailResultado extends FrmPadrao implements ActionListener {
   /**
    * getModuloAcesso parses this text as a long, so the leading zero is dropped from the returned
    * number.
    */
   private static final String MODULO_ACESSO = "0400600200";

   /**
    * Used twice. enviarClienteSelecionado uses it to decide when enough PDFs are gathered to call
    * criarEmail. geraXmlPDFs uses it to cut that batch into XML chunks, and each chunk is logged
    * as one email. For example, 24 gathered PDFs become chunks of 20 and 4.
    */
   private static final int QTDE_MAXIMA_PDFS_EMAIL = 20;

   /**
    * Column 0 of the client grid holds the DadosCliente object itself, which ClienteRenderer draws
    * as HTML. Column 1 holds the "..." configuration button.
    */
   private static final int COLUNA_CLIENTES_OBJETO = 0;
   private static final int COLUNA_CLIENTES_CONFIGURACAO = 1;

   /**
    * Indexes into the rows the selection listener builds for the unsent grid: requisition text,
    * exam, material, Sel. flag and the send date (always null in this grid). The
    * DadosRequisicoesExames object sits at index 5, past the last header.
    */
   private static final int COLUNA_REQUISICOES_EXAMES_REQUISICAO = 0;
   private static final int COLUNA_REQUISICOES_EXAMES_EXAME = 1;
   private static final int COLUNA_REQUISICOES_EXAMES_MATERIAL = 2;
   private static final int COLUNA_REQUISICOES_EXAMES_SELECAO = 3;
   private static final int COLUNA_REQUISICOES_EXAMES_OBJETO = 5;
   /**
    * Second-copy rows are requisition, exam, formatted send date, material, Sel. at index 4 and
    * the object at index 5. Both object constants are therefore 5, while the Sel. columns differ
    * (3 and 4).
    */
   private static final int COLUNA_REQUISICOES_EXAMES_OBJETO_SEGUNDA_VIA = 5;
   private static final int COLUNA_SEGUNDA_VIA_SELECAO = 4;

   /**
    * Key of the per-user parameter that stores the copy addresses as one ';'-joined string.
    * carregarParametros reads it and salvarListaEmail writes it.
    */
   private static final String PARAMETRO_EMAIL = "EnviarEmail.email";

   private JCheckBox checkTodosExamesProntos = new JCheckBox("Todos os exames prontos");
   private JCheckBox checkEnviarCertificadoAnalise = new JCheckBox("Enviar como certificado de análise");
   private JCheckBox checkEnviarEmailFiscalRequisicao = new JCheckBox("Enviar e-mail para fiscal da requisição");
   private JCheckBox checkAgruparExamesParaEnvio = new JCheckBox("Agrupar exames p/ envio");

   private JCheckBox checkEnviarVeterinario = new JCheckBox("Enviar somente para o Veterinário");
   private JCheckBox checkEnviarPaciente = new JCheckBox("Enviar somente para o Paciente");

   private TTextField textDataInicial = new TTextField(0, TTextField.DATA);
   private TTextField textDataFinal = new TTextField(0, TTextField.DATA);

   private JLabel labelDataInicial = new JLabel("Data Inicial:");
   private JLabel labelDataFinal = new JLabel("Data Final:");

   private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);

   private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);

   private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
   private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
   private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);

   private JButton buttonClientesEnviarTodos = ComponenteFactory.novoJButton("Enviar todos", 'E', this, null, null);
   private JButton buttonClientesEnviarSelecionado = ComponenteFactory.novoJButton("Enviar selecionado", 'n', this,
         null, null);
   private JButton buttonConfigurarCopia = ComponenteFactory.novoJButton("Configurar cópia", 'E', this, null, null);

   private JButton buttonRequisicoesExamesSelecionarTodos = ComponenteFactory
         .novoJButton("Selecionar todos", 'S', this, null, null);
   private JButton buttonRequisicoesExamesInverterSelecao = ComponenteFactory
         .novoJButton("Inverter seleção", 'I', this, null, null);

   private JButton buttonSegundaViaSelecionarTodos = ComponenteFactory.novoJButton("Selecionar todos", 'S', this, null,
         null);
   private JButton buttonSegundaViaInverterSelecao = ComponenteFactory.novoJButton("Inverter seleção", 'I', this, null,
         null);

   private JTable tableClientes = new JTable();
   private JTable tableRequisicoesExames = new JTable();
   private JTable tableSegundaVia = new JTable();
   /**
    * Copy addresses shared by every client. carregarParametros fills the list, the dialog edits it
    * in copy mode, and criarEmail adds the whole list to listaEmailsCopia of every email it
    * builds.
    */
   private ArrayList<String> listaEmailsClienteCopia = null;

   /**
    * montaTela replaces this instance before montaPanelClientes attaches a model to the table, so
    * only the later header text is ever shown. Column 1 reports ArrayList so that JTable uses the
    * renderer and editor registered for ArrayList.class. Column 1 is editable so that clicks reach
    * the button editor.
    */
   private ModeloGridTable modeloClientes = new ModeloGridTable(new String[] {"Código - Fantasia", "Conf."}) {
      public Class getColumnClass(int columnIndex) {
         if (columnIndex == 0)
            return Object.class;
         else
            return ArrayList.class;
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
         return columnIndex == 1;
      }
   };

   /**
    * Column 3 reports Boolean, so JTable draws it as a checkbox and edits it. It is the only
    * editable column. The unnamed fifth header covers the send-date slot, which
    * montaPanelRequisicoesExames shrinks to 1 pixel.
    */
   private ModeloGridTable modeloRequisicoesExames = new ModeloGridTable(
         new String[] {"Requisição", "Exame", "Material", "Sel.", ""}) {
      public Class getColumnClass(int columnIndex) {
         if (columnIndex == 3)
            return Boolean.class;
         else
            return super.getColumnClass(columnIndex);
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
         return columnIndex == 3;
      }
   };

   /**
    * Same layout rules as the unsent grid, with the checkbox column at index 4 and a visible
    * send-date column at index 2.
    */
   private ModeloGridTable modeloSegundaVia = new ModeloGridTable(
         new String[] {"Requisição", "Exame", "Data/Hora Envio", "Material", "Sel."}) {

      @Override
      public Class<?> getColumnClass(int columnIndex) {
         if (columnIndex == 4)
            return Boolean.class;
         else
            return super.getColumnClass(columnIndex);
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
         return columnIndex == 4;
      }
   };

   private JScrollPane scrollClientes = new JScrollPane(tableClientes);
   private JScrollPane scrollRequisicoesExames = new JScrollPane(tableRequisicoesExames);
   private JScrollPane scrollSegundaVia = new JScrollPane(tableSegundaVia);

   private CheckItemFiltro itemFilial;
   private CheckItemFiltro itemColeta;
   private CheckItemFiltro itemConvenio;
   private CheckItemFiltro itemDestino;
   private CheckItemFiltro itemSituacao;
   private CheckItemFiltro itemExame;
   private CheckItemFiltro itemSetor;
   private CheckItemFiltro itemCliente;

   private JPanel panelClientes = new JPanel(new BorderLayout());
   private JPanel panelClientesBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   private JPanel panelRequisicoesExamesBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   private JPanel panelRequisicoesExames = new JPanel(new BorderLayout());
   private JPanel panelSegundaVia = new JPanel(new BorderLayout());
   private JPanel panelSegundaViaBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   private JPanel panelFiltro = new JPanel(new GridBagLayout());
   private JPanel panelClientesRequisicoesExames = new JPanel(new GridBagLayout());
   private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   private JPanel panelCentral = new JPanel(new BorderLayout());
   JTabbedPane tabbedSouth = new JTabbedPane();

   /**
    * Keyed by pac_codigo. The LinkedHashMap keeps clients in the query's name order, and
    * preencheDados follows that order when it adds table rows.
    */
   private LinkedHashMap<Integer, DadosCliente> mapaClientes = new LinkedHashMap<Integer, EnviarEmailResultado.DadosCliente>();
   /**
    * True while the selection listener refills the two grids. While it is true, the table model
    * listeners do not copy grid values back into the objects, because the rows being added were
    * just read from those same objects.
    */
   private Boolean isCarregandoRequisicoesExames = false;

   /**
    * Splash shown while sending. It is kept in a field so that the finally block of the method
    * that created it can hide it.
    */
   private SplashMensagem mensagem = null;

   /**
    * montaTela builds every component and loads the copy addresses before montaListeners attaches
    * listeners, so each listener refers to fully built fields.
    */
   public EnviarEmailResultado() {
      montaTela();
      montaListeners();
   }

   private void montaListeners() {
      // F2 in a date field clicks the matching button, which goes through actionPerformed to open
      // the date picker.
      textDataInicial.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F2) {
               buttonDataInicial.doClick();
            }
         }
      });

      textDataFinal.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F2) {
               buttonDataFinal.doClick();
            }
         }
      });

      // Refills both grids whenever the client selection settles; adjusting events are ignored.
      // The row index is read now, but the fill is queued with invokeLater. An entry with a send
      // date goes to the second-copy grid, and one without goes to the unsent grid. A suplemento
      // is appended to the requisition number: 300 with " - s2" shows as "300 - s2".
      tableClientes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
               return;
            }
            final int row = tableClientes.getSelectedRow();
            synchronized (isCarregandoRequisicoesExames) {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // Set before clearing, so the clears and addLine calls below cannot write
                     // stale grid values into the objects through the model listeners.
                     isCarregandoRequisicoesExames = true;
                     modeloRequisicoesExames.clear();
                     modeloSegundaVia.clear();
                     if (row > -1) {
                        DadosCliente dadosCliente = (DadosCliente)modeloClientes.getValueAt(row,
                              COLUNA_CLIENTES_OBJETO);
                        if (dadosCliente != null) {
                           for (DadosRequisicoesExames reqExa : dadosCliente.getListaRequisicoesExames()) {
                              // The send date is read as text from exr_dataenvioemail. A non-null
                              // value means the exam was already emailed, so it is offered only as
                              // a second copy.
                              if (reqExa.getDataEnvioEmail() != null) {
                                 modeloSegundaVia.addLine(new Object[] { (!Funcoes.textoVazio(reqExa.getSuplemento()) ? (reqExa.getCodigoRequisicao() + reqExa.getSuplemento()) : reqExa.getCodigoRequisicao()), reqExa.getCodigoExame(), Funcoes.formataDataEHora(reqExa.getDataEnvioEmail()), reqExa.getAbreviaturaMaterial(), reqExa.isSelecionado(), reqExa });
                              } else {
                                 modeloRequisicoesExames.addLine(new Object[] { (!Funcoes.textoVazio(reqExa.getSuplemento()) ? (reqExa.getCodigoRequisicao() + reqExa.getSuplemento()) : reqExa.getCodigoRequisicao()), reqExa.getCodigoExame(), reqExa.getAbreviaturaMaterial(), reqExa.isSelecionado(), reqExa.getDataEnvioEmail(), reqExa });

                              }
                           }
                           // Button states depend on the row counts of the grids, so they are
                           // worked out only after the fill.
                           validaBotoesCliente(dadosCliente);
                        } else {
                           validaBotoesCliente(null);
                        }
                     } else {
                        validaBotoesCliente(null);
                     }
                     isCarregandoRequisicoesExames = false;
                  }
               });
            }
         }
      });

      // Space pressed outside the Sel. column flips the flag through the model. On the Sel.
      // column, the table's own checkbox handling is left to do the flip. On any key, the row's
      // current flag is then copied into its object, so the object follows the grid.
      tableRequisicoesExames.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            int row = tableRequisicoesExames.getSelectedRow();
            if (row < 0) {
               return;
            }
            if ((e.getKeyCode() == KeyEvent.VK_SPACE)
                  && (tableRequisicoesExames.getSelectedColumn() != COLUNA_REQUISICOES_EXAMES_SELECAO)) {
               boolean isSelecionado = (Boolean)modeloRequisicoesExames.getValueAt(row, COLUNA_REQUISICOES_EXAMES_SELECAO);
               modeloRequisicoesExames.setValueAt(!isSelecionado, row, COLUNA_REQUISICOES_EXAMES_SELECAO);
            }
            boolean isSelecionado = (Boolean)modeloRequisicoesExames.getValueAt(row, COLUNA_REQUISICOES_EXAMES_SELECAO);
            DadosRequisicoesExames reqExa = (DadosRequisicoesExames)modeloRequisicoesExames.getValueAt(row,
                  COLUNA_REQUISICOES_EXAMES_OBJETO);
            if (reqExa != null) {
               reqExa.setSelecionado(isSelecionado);
            }
         }
      });

      // Copies the Sel. flag of the changed row into its object for change events that name the
      // Sel. column. This covers checkbox clicks and the select-all and invert buttons. Events
      // with no row (-1) are ignored. Only the event's last row is read.
      modeloRequisicoesExames.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            if (!isCarregandoRequisicoesExames && (e.getColumn() == COLUNA_REQUISICOES_EXAMES_SELECAO)) {
               int row = e.getLastRow();
               if (row < 0) {
                  return;
               }
               boolean isSelecionado = (Boolean)modeloRequisicoesExames.getValueAt(row,
                     COLUNA_REQUISICOES_EXAMES_SELECAO);
               DadosRequisicoesExames reqExa = (DadosRequisicoesExames)modeloRequisicoesExames.getValueAt(row,
                     COLUNA_REQUISICOES_EXAMES_OBJETO);
               if (reqExa != null) {
                  reqExa.setSelecionado(isSelecionado);
               }
            }
         }
      });

      // Second-copy version of the Space toggle. It reads the Sel. flag at column 4 and the object
      // at column 5.
      tableSegundaVia.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            int row = tableSegundaVia.getSelectedRow();
            if (row < 0) {
               return;
            }
            if ((e.getKeyCode() == KeyEvent.VK_SPACE)
                  && (tableSegundaVia.getSelectedColumn() != COLUNA_SEGUNDA_VIA_SELECAO)) {
               boolean isSelecionado = (Boolean)modeloSegundaVia.getValueAt(row, COLUNA_SEGUNDA_VIA_SELECAO);
               modeloSegundaVia.setValueAt(!isSelecionado, row, COLUNA_SEGUNDA_VIA_SELECAO);
            }
            boolean isSelecionado = (Boolean)modeloSegundaVia.getValueAt(row, COLUNA_SEGUNDA_VIA_SELECAO);
            DadosRequisicoesExames reqExa = (DadosRequisicoesExames)modeloSegundaVia.getValueAt(row,
                  COLUNA_REQUISICOES_EXAMES_OBJETO_SEGUNDA_VIA);
            if (reqExa != null) {
               reqExa.setSelecionado(isSelecionado);
            }
         }
      });

      // Second-copy version of the model listener. It uses the same isCarregandoRequisicoesExames
      // guard as the unsent grid.
      modeloSegundaVia.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            if (!isCarregandoRequisicoesExames && (e.getColumn() == COLUNA_SEGUNDA_VIA_SELECAO)) {
               int row = e.getLastRow();
               if (row < 0) {
                  return;
               }
               boolean isSelecionado = (Boolean)modeloSegundaVia.getValueAt(row, COLUNA_SEGUNDA_VIA_SELECAO);
               DadosRequisicoesExames reqExa = (DadosRequisicoesExames)modeloSegundaVia.getValueAt(row,
                     COLUNA_REQUISICOES_EXAMES_OBJETO_SEGUNDA_VIA);
               if (reqExa != null) {
                  reqExa.setSelecionado(isSelecionado);
               }
            }
         }
      });

      // The client cell text changes with certificate mode, so the table is repainted. The
      // send-selected button follows different rules in each mode, so it is checked again for the
      // selected row.
      checkEnviarCertificadoAnalise.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            tableClientes.repaint();
            int row = tableClientes.getSelectedRow();
            if (row > -1) {
               validaBotoesCliente((DadosCliente)modeloClientes.getValueAt(row, COLUNA_CLIENTES_OBJETO));
            }
         }
      });

      // Turning certificate mode on enables the fiscal checkbox, forces "all exams ready" and
      // clears the grouping box, then reruns the query if clients are already listed. Turning it
      // off disables and unticks the fiscal checkbox. Both paths repaint and recheck the buttons.
      checkEnviarCertificadoAnalise.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
               checkEnviarEmailFiscalRequisicao.setEnabled(true);
               checkTodosExamesProntos.setSelected(true);
               checkAgruparExamesParaEnvio.setSelected(false);

               if (tableClientes.getRowCount() > 0) {
                  consultar();
               }
            } else {
               checkEnviarEmailFiscalRequisicao.setEnabled(false);
               checkEnviarEmailFiscalRequisicao.setSelected(false);
            }

            tableClientes.repaint();
            int row = tableClientes.getSelectedRow();
            if (row > -1) {
               validaBotoesCliente((DadosCliente)modeloClientes.getValueAt(row, COLUNA_CLIENTES_OBJETO));
            }
         }
      });

      // Selecting grouping turns certificate mode off. Any change reruns the query when clients
      // are listed, because the soaExame expression in consultar depends on this box.
      checkAgruparExamesParaEnvio.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
               checkEnviarCertificadoAnalise.setSelected(false);
            }
            if (tableClientes.getRowCount() > 0) {
               consultar();
            }
         }
      });

      // Any state change of either checkbox calls setSelected(false) on the other. consultar reads
      // both to choose its email columns, and carregaDados reads them again to decide whether
      // emailVeterinario exists. So they must not change between a query and its load.
      checkEnviarVeterinario.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            checkEnviarPaciente.setSelected(false);
         }
      });

      checkEnviarPaciente.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            checkEnviarVeterinario.setSelected(false);
         }
      });

   }

   /**
    * Send-all and copy configuration need at least one client row. Send-selected needs a client
    * and, in certificate mode, a UF (state) for that client; otherwise it needs at least one
    * client address. The select and invert buttons need rows in the unsent grid. A null client
    * disables everything except the first two buttons.
    */
   private void validaBotoesCliente(DadosCliente dadosCliente) {
      buttonClientesEnviarTodos.setEnabled((modeloClientes.getRowCount() > 0));
      buttonConfigurarCopia.setEnabled((modeloClientes.getRowCount() > 0));

      if (dadosCliente == null) {
         buttonClientesEnviarSelecionado.setEnabled(false);
         buttonRequisicoesExamesInverterSelecao.setEnabled(false);
         buttonRequisicoesExamesSelecionarTodos.setEnabled(false);
      } else {

         if (checkEnviarCertificadoAnalise.isSelected()) {
            buttonClientesEnviarSelecionado.setEnabled(!Funcoes.textoVazio(dadosCliente.getUFCliente()));
         } else {
            buttonClientesEnviarSelecionado.setEnabled((dadosCliente.listaEmailsCliente != null)
                  && (dadosCliente.listaEmailsCliente.size() > 0));
         }

         buttonRequisicoesExamesInverterSelecao.setEnabled((modeloRequisicoesExames.getRowCount() > 0));
         buttonRequisicoesExamesSelecionarTodos.setEnabled((modeloRequisicoesExames.getRowCount() > 0));
      }
   }

   /**
    * Chooses the "Paciente" or "Fantasia" label by branch type. The client model is rebuilt here
    * because its header depends on that choice. This must happen before montaPanelClientes
    * attaches the model. montaPanelFiltro must also run here, since it creates the CheckItemFiltro
    * fields that consultar and novo read.
    */
   private void montaTela() {
      setLayout(new BorderLayout());
      String campo = "Paciente";
      Funcoes.criaBarraDescricao(this, "Enviar e-mail", "Envio de e-mail de resultados para pacientes",
            "resultados/enviar_email.jpg");

      if (Tipos.isFilialAlimentos(Variaveis.tipoFilialPadrao)) {
         campo = "Fantasia";
         Funcoes.criaBarraDescricao(this, "Enviar e-mail", "Envio de e-mail de resultados para clientes",
               "resultados/enviar_email.jpg");
      }

      modeloClientes = new ModeloGridTable(new String[] {"Código - " + campo, "Conf."}) {
         public Class getColumnClass(int columnIndex) {
            if (columnIndex == 0)
               return Object.class;
            else
               return ArrayList.class;
         }

         public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 1;
         }
      };

      add(panelCentral, BorderLayout.CENTER);
      add(panelBotoes, BorderLayout.SOUTH);

      montaPanelFiltro();
      montaPanelCentral();
      montaPanelBotoes();

      // The copy list must exist before any configuration dialog opens or any email is built.
      carregarParametros();
   }

   private void montaPanelBotoes() {
      panelBotoes.add(buttonNovo);
      panelBotoes.add(buttonFechar);
   }

   private void montaPanelCentral() {
      panelCentral.add(panelFiltro, BorderLayout.NORTH);
      panelCentral.add(panelClientesRequisicoesExames, BorderLayout.CENTER);

      montaPanelClientesRequisicoesExames();
   }

   private void montaPanelClientesRequisicoesExames() {
      if (Tipos.isFilialAlimentos(Variaveis.tipoFilialPadrao)) {
         panelClientes.setBorder(new TitledBorder("Clientes"));
      } else {
         panelClientes.setBorder(new TitledBorder("Pacientes"));
      }

      tabbedSouth.addTab("Requisições/Exames", panelRequisicoesExames);
      tabbedSouth.addTab("Segunda Via", panelSegundaVia);

      // With weights 0.18 and 0.65, extra width is shared 18 to 65, so the tab pane gets about 78%
      // of it.
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.BOTH;
      c.gridheight = 1;
      c.gridwidth = 1;
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0.18;
      c.weighty = 1.0;

      panelClientesRequisicoesExames.add(panelClientes, c);

      c.gridx++;
      c.weightx = 0.65;

      panelClientesRequisicoesExames.add(tabbedSouth, c);

      montaPanelClientes();
      montaPanelRequisicoesExames();
      montaPanelSegundaVia();
   }

   private void montaPanelClientes() {
      panelClientes.add(scrollClientes, BorderLayout.CENTER);
      panelClientes.add(panelClientesBotoes, BorderLayout.SOUTH);
      panelClientesBotoes.add(buttonConfigurarCopia);
      panelClientesBotoes.add(buttonClientesEnviarTodos);
      panelClientesBotoes.add(buttonClientesEnviarSelecionado);

      // Column 1 gets two separate ClienteConfiguracaoRendererEditor instances. Only the editor
      // instance is live under the mouse, so its button is the one that receives clicks.
      tableClientes.setModel(modeloClientes);
      modeloClientes.setColumnSize(new int[] {0, 40}, tableClientes);
      tableClientes.setDefaultRenderer(Object.class, new ClienteRenderer());
      tableClientes.setDefaultRenderer(ArrayList.class, new ClienteConfiguracaoRendererEditor());
      tableClientes.setDefaultEditor(ArrayList.class, new ClienteConfiguracaoRendererEditor());

   }

   private void montaPanelRequisicoesExames() {
      panelRequisicoesExames.add(scrollRequisicoesExames, BorderLayout.CENTER);
      panelRequisicoesExames.add(panelRequisicoesExamesBotoes, BorderLayout.SOUTH);
      panelRequisicoesExamesBotoes.add(buttonRequisicoesExamesSelecionarTodos);
      panelRequisicoesExamesBotoes.add(buttonRequisicoesExamesInverterSelecao);

      tableRequisicoesExames.setModel(modeloRequisicoesExames);
      // The fifth width of 1 hides the send-date slot of the unsent grid.
      modeloRequisicoesExames.setColumnSize(new int[] {80, 0, 55, 25, 1}, tableRequisicoesExames);
   }

   private void montaPanelSegundaVia() {
      panelSegundaVia.add(scrollSegundaVia, BorderLayout.CENTER);
      panelSegundaVia.add(panelSegundaViaBotoes, BorderLayout.SOUTH);
      panelSegundaViaBotoes.add(buttonSegundaViaSelecionarTodos);
      panelSegundaViaBotoes.add(buttonSegundaViaInverterSelecao);

      tableSegundaVia.setModel(modeloSegundaVia);
      modeloSegundaVia.setColumnSize(new int[] {80, 0, 120, 70, 25}, tableSegundaVia);

   }

   /**
    * Lays the filters out in three grid columns. Every CheckItemFiltro except the filial one
    * limits its lookup to rows of Variaveis.filialPadrao through its where text. Each chosen value
    * list is later read by consultar with getSelecionados.
    */
   private void montaPanelFiltro() {
      panelFiltro.setBorder(BorderFactory.createTitledBorder("Filtro"));
      panelFiltro.setLayout(new GridBagLayout());

      Dimension dim = new Dimension(150, 20);

      // Criação do objeto que faz o filtro de filiais
      itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
      itemFilial.setDados("filiais_postocoleta", new String[] {"fil_codigo", "fil_descricao"},
            new String[] {"Código", "Descrição"}, new int[] {70, 0});
      itemFilial.setColunaHint(1);
      itemFilial.setPreferredSize(dim);
      itemFilial.setMinimumSize(dim);

      // Criação do objeto que faz o filtro de coletas
      itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas",
            "fil_codigo = " + Variaveis.filialPadrao);
      itemColeta.setDados("coletas", new String[] {"col_codigo", "col_descricao"},
            new String[] {"Código", "Descrição"}, new int[] {70, 0});
      itemColeta.setColunaHint(1);
      itemColeta.setPreferredSize(dim);
      itemColeta.setMinimumSize(dim);

      // Criação do objeto que faz o filtro de destinos
      itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos",
            "fil_codigo = " + Variaveis.filialPadrao);
      itemDestino.setDados("destino", new String[] {"des_codigo", "des_descricao"},
            new String[] {"Código", "Descrição"}, new int[] {70, 0});
      itemDestino.setColunaHint(1);
      itemDestino.setPreferredSize(dim);
      itemDestino.setMinimumSize(dim);

      // Criação do objeto que faz o filtro de convênios
      itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios",
            "fil_codigo = " + Variaveis.filialPadrao);
      itemConvenio.setDados("convenios", new String[] {"con_codigo", "con_fantasia"},
            new String[] {"Código", "Fantasia"}, new int[] {70, 0});
      itemConvenio.setColunaHint(1);
      itemConvenio.setPreferredSize(dim);
      itemConvenio.setMinimumSize(dim);

      // Criação do objeto que faz o filtro de exames
      itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames",
            "fil_codigo = " + Variaveis.filialPadrao);
      itemExame.setDados("exames", new String[] {"exa_codigo", "exa_descricao"},
            new String[] {"Código", "Descrição"}, new int[] {70, 0});
      itemExame.setColunaHint(1);
      itemExame.setPreferredSize(dim);
      itemExame.setMinimumSize(dim);

      // Criação do objeto que faz o filtro de veterinários ou de situações
      if (Tipos.isFilialVeterinaria(Variaveis.tipoFilialPadrao)) {
         itemSituacao = new CheckItemFiltro("Veterinário", "Filtrar", "Filtrando veterinários",
               "fil_codigo = " + Variaveis.filialPadrao);
         itemSituacao.setDados("medico", new String[] {"med_crm", "med_conselho", "med_uf", "med_nome"},
               new String[] {"Código", "Conselho", "UF", "Nome"}, new int[] {70, 70, 30, 0});
         itemSituacao.setColunaHint(1);
         itemSituacao.setPreferredSize(dim);
         itemSituacao.setMinimumSize(dim);
      } else {
         itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações",
               "fil_codigo = " + Variaveis.filialPadrao);
         itemSituacao.setDados("situacao", new String[] {"sit_codigo", "sit_descricao"},
               new String[] {"Código", "Descrição"}, new int[] {70, 0});
         itemSituacao.setColunaHint(1);
         itemSituacao.setPreferredSize(dim);
         itemSituacao.setMinimumSize(dim);
      }

      // Criação do objeto que faz o filtro de setores
      itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores",
            "fil_codigo = " + Variaveis.filialPadrao);
      itemSetor.setDados("setores", new String[] {"set_codigo", "set_descricao"},
            new String[] {"Código", "Descrição"}, new int[] {70, 0});
      itemSetor.setColunaHint(1);
      itemSetor.setPreferredSize(dim);
      itemSetor.setMinimumSize(dim);

      // Criação do objeto que faz o filtro de clientes ou pacientes
      if (Tipos.isFilialAlimentos(Variaveis.tipoFilialPadrao)) {
         itemCliente = new CheckItemFiltro("Cliente", "Filtrar", "Filtrando empresa",
               "fil_codigo = " + Variaveis.filialPadrao);
         itemCliente.setDados("paciente", new String[] {"pac_codigo", "pac_nome"},
               new String[] {"Código", "Fantasia"}, new int[] {70, 0});
         itemCliente.setColunaHint(1);
         itemCliente.setPreferredSize(dim);
         itemCliente.setMinimumSize(dim);
      } else {
         itemCliente = new CheckItemFiltro("Pacientes", "Filtrar", "Filtrando pacientes",
               "fil_codigo = " + Variaveis.filialPadrao);
         itemCliente.setDados("paciente", new String[] {"pac_codigo", "pac_nome"},
               new String[] {"Código", "Fantasia"}, new int[] {70, 0});
         itemCliente.setColunaHint(1);
         itemCliente.setPreferredSize(dim);
         itemCliente.setMinimumSize(dim);
      }

      textDataInicial.setPreferredSize(new Dimension(100, 20));
      textDataInicial.setMinimumSize(new Dimension(100, 20));

      buttonDataInicial.setFocusable(false);
      buttonDataInicial.setPreferredSize(new Dimension(20, 20));
      buttonDataInicial.setMinimumSize(new Dimension(20, 20));

      textDataFinal.setPreferredSize(new Dimension(100, 20));
      textDataFinal.setMinimumSize(new Dimension(100, 20));

      buttonDataFinal.setFocusable(false);
      buttonDataFinal.setPreferredSize(new Dimension(20, 20));
      buttonDataFinal.setMinimumSize(new Dimension(20, 20));

      buttonConsultar.setPreferredSize(new Dimension(110, 20));
      buttonConsultar.setMinimumSize(new Dimension(110, 20));

      Insets insetNormal = new Insets(1, 1, 1, 1);
      Insets insetEspacamento = new Insets(1, 20, 1, 1);
      Insets insetEspacamentoMaior = new Insets(1, 37, 1, 1);
      Insets insetEspacamentoMenor = new Insets(1, 17, 1, 1);

      // Filtro de coluna 0
      GridBagConstraints cons = new GridBagConstraints();

      cons.anchor = GridBagConstraints.WEST;
      cons.fill = GridBagConstraints.NONE;
      cons.gridwidth = 1;
      cons.gridheight = 1;
      cons.weightx = 0.0;

      cons.gridx = 0;
      cons.gridy = 0;
      cons.insets = insetNormal;
      panelFiltro.add(itemFilial, cons);

      cons.gridy++;
      panelFiltro.add(itemColeta, cons);

      cons.gridy++;
      panelFiltro.add(itemDestino, cons);

      cons.gridy++;
      panelFiltro.add(itemSetor, cons);

      // Starts ticked and spans two columns. When ticked, consultar keeps only requisitions whose
      // non-deleted exams all have a finished status.
      cons.gridy++;
      cons.gridwidth = 2;
      checkTodosExamesProntos.setSelected(true);
      panelFiltro.add(checkTodosExamesProntos, cons);

      // Filtro de coluna 1
      cons.gridx++;
      cons.gridy = 0;
      cons.gridwidth = 1;
      cons.insets = insetEspacamentoMaior;
      panelFiltro.add(itemConvenio, cons);

      cons.gridy++;
      panelFiltro.add(itemExame, cons);

      cons.gridy++;
      panelFiltro.add(itemSituacao, cons);

      cons.gridy++;
      panelFiltro.add(itemCliente, cons);
      // The grouping box is shown only for food branches.
      if (Tipos.isFilialAlimentos(Variaveis.tipoFilialPadrao)) {
         cons.gridy++;
         panelFiltro.add(checkAgruparExamesParaEnvio, cons);
      }

      // Filtro de coluna 2
      cons.gridx = 2;
      cons.gridy = 0;
      cons.anchor = GridBagConstraints.WEST;
      cons.insets = insetEspacamento;
      panelFiltro.add(labelDataInicial, cons);

      cons.gridx++;
      cons.insets = insetNormal;
      panelFiltro.add(textDataInicial, cons);

      cons.gridx++;
      cons.insets = insetNormal;
      panelFiltro.add(buttonDataInicial, cons);

      // Data final
      cons.gridy++;
      cons.gridx = 2;
      cons.insets = insetEspacamento;
      panelFiltro.add(labelDataFinal, cons);

      cons.gridx++;
      cons.insets = insetNormal;
      panelFiltro.add(textDataFinal, cons);

      cons.gridx++;
      cons.insets = insetNormal;
      panelFiltro.add(buttonDataFinal, cons);

      // Rows the Consultar button moves down from the last date row. Without extra checkboxes,
      // gridy is 1 and 1+3 puts the button at row 4. A food or veterinary branch adds two checkbox
      // rows, which brings gridy to 3, and 3+1 gives row 4 again. Either way the button lines up
      // with the "all exams ready" row.
      Integer diferenca = 3;
      if (Tipos.isFilialAlimentos(Variaveis.tipoFilialPadrao)) {
         cons.gridy++;
         cons.gridx = 2;
         cons.gridwidth = 3;
         cons.insets = insetEspacamentoMenor;
         panelFiltro.add(checkEnviarCertificadoAnalise, cons);

         cons.gridy++;
         checkEnviarEmailFiscalRequisicao.setEnabled(false);
         panelFiltro.add(checkEnviarEmailFiscalRequisicao, cons);
         diferenca = 1;
      }

      if (Tipos.isFilialVeterinaria(Variaveis.tipoFilialPadrao)) {
         cons.gridy++;
         cons.gridx = 2;
         cons.gridwidth = 3;
         cons.insets = insetEspacamentoMenor;
         panelFiltro.add(checkEnviarVeterinario, cons);
         cons.gridy++;
         checkEnviarEmailFiscalRequisicao.setEnabled(false);
         panelFiltro.add(checkEnviarPaciente, cons);
         diferenca = 1;
      }

      // Botão Consultar
      cons.gridy += diferenca;
      cons.gridx = 3;
      cons.gridwidth = 3;
      cons.weightx = 1.0;
      cons.anchor = GridBagConstraints.EAST;
      cons.insets = insetNormal;
      panelFiltro.add(buttonConsultar, cons);
   }

   /**
    * Dispatch by event source. A source that matches no branch does nothing.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == buttonFechar) {
         setVisible(false);
      } else if (e.getSource() == buttonConsultar) {
         consultar();
      } else if (e.getSource() == buttonDataFinal) {
         Funcoes.mostraData(textDataFinal, buttonDataFinal, panelFiltro, false);
      } else if (e.getSource() == buttonDataInicial) {
         Funcoes.mostraData(textDataInicial, buttonDataInicial, panelFiltro, false);
      } else if (e.getSource() == buttonClientesEnviarSelecionado) {
         enviarClienteSelecionado(false);
      } else if (e.getSource() == buttonClientesEnviarTodos) {
         enviarTodosClientes();
      } else if (e.getSource() == buttonRequisicoesExamesInverterSelecao) {
         inverterSelecaoExames();
      } else if (e.getSource() == buttonRequisicoesExamesSelecionarTodos) {
         selecionarTodosExames();
      } else if (e.getSource() == buttonSegundaViaInverterSelecao) {
         inverterSelecaoSegundaViaExames();
      } else if (e.getSource() == buttonSegundaViaSelecionarTodos) {
         selecionarSegundaViaTodosExames();
      } else if (e.getSource() == buttonNovo) {
         novo();
      } else if (e.getSource() == buttonConfigurarCopia) {
         configurarCopia();
      }
   }

   /**
    * Needs a selected client, although the copy list it opens is shared by all clients. Opening
    * the dialog with isCopia true makes it edit listaEmailsClienteCopia and save it as a user
    * parameter.
    */
   private void configurarCopia() {
      DadosCliente dadosCliente = null;
      if (tableClientes.getSelectedRow() > -1) {
         dadosCliente = (DadosCliente)modeloClientes.getValueAt(tableClientes.getSelectedRow(), COLUNA_CLIENTES_OBJETO);
         if (dadosCliente != null) {
            DialogConfiguracaoEmails dialog = new DialogConfiguracaoEmails(Laboratorio.getInstancia(), dadosCliente,
                  true);
            dialog.setVisible(true);
         }
      }
   }

   /**
    * Splits the stored parameter on ';' and skips empty pieces, so "a@x;;b@y" gives two addresses.
    */
   private void carregarParametros() {
      listaEmailsClienteCopia = new ArrayList<String>();
      String[] emails = ParametrosUsuarios.getValor(PARAMETRO_EMAIL).split(";");
      for (String email : emails) {
         if (!Funcoes.textoVazio(email)) {
            listaEmailsClienteCopia.add(email);
         }
      }
   }

   /**
    * Clears grids, loaded clients and filters. Unticking certificate mode fires its item listener
    * when it was on, which disables and unticks the fiscal box. The grouping box keeps its state.
    */
   private void novo() {
      modeloClientes.clear();
      modeloRequisicoesExames.clear();
      modeloSegundaVia.clear();
      mapaClientes.clear();

      itemCliente.setSelected(false);
      itemColeta.setSelected(false);
      itemConvenio.setSelected(false);
      itemDestino.setSelected(false);
      itemExame.setSelected(false);
      itemFilial.setSelected(false);
      itemSetor.setSelected(false);
      itemSituacao.setSelected(false);
      textDataFinal.clear();
      textDataInicial.clear();
      checkEnviarCertificadoAnalise.setSelected(false);
      checkTodosExamesProntos.setSelected(true);
      checkEnviarVeterinario.setSelected(false);
      checkEnviarPaciente.setSelected(false);
      validaBotoesCliente(null);
   }

   /**
    * Goes through setValueAt so that the model listener can carry each flag into its object.
    */
   private void selecionarTodosExames() {
      for (int i = 0; i < modeloRequisicoesExames.getRowCount(); i++) {
         modeloRequisicoesExames.setValueAt(true, i, COLUNA_REQUISICOES_EXAMES_SELECAO);
      }
   }

   private void selecionarSegundaViaTodosExames() {
      for (int i = 0; i < modeloSegundaVia.getRowCount(); i++) {
         modeloSegundaVia.setValueAt(true, i, COLUNA_SEGUNDA_VIA_SELECAO);
      }
   }

   /**
    * Flips every Sel. cell in the model. The cast expects each cell to hold a Boolean, as addLine
    * stores.
    */
   private void inverterSelecaoExames() {
      for (int i = 0; i < modeloRequisicoesExames.getRowCount(); i++) {
         modeloRequisicoesExames.setValueAt(!(Boolean)modeloRequisicoesExames.getValueAt(i,
               COLUNA_REQUISICOES_EXAMES_SELECAO), i, COLUNA_REQUISICOES_EXAMES_SELECAO);
      }
   }

   private void inverterSelecaoSegundaViaExames() {
      for (int i = 0; i < modeloSegundaVia.getRowCount(); i++) {
         modeloSegundaVia.setValueAt(!(Boolean)modeloSegundaVia.getValueAt(i, COLUNA_SEGUNDA_VIA_SELECAO), i,
               COLUNA_SEGUNDA_VIA_SELECAO);
      }
   }

   /**
    * Sends to every listed client in turn under one splash. It passes true to
    * enviarClienteSelecionado, so that method neither shows nor hides the splash nor reruns the
    * query for each client. The finally block does that once at the end.
    */
   private void enviarTodosClientes() {
      new SplashMensagem();
      this.mensagem = SplashMensagem.getInstancia(this);
      this.mensagem.mostrar("Aguarde...");

      try {
         modeloRequisicoesExames.clear();
         modeloSegundaVia.clear();

         for (int i = 0; i < tableClientes.getRowCount(); i++) {
            // enviarClienteSelecionado works on the selected row, so each client is selected
            // before its turn.
            tableClientes.setRowSelectionInterval(i, i);
            int row = tableClientes.getSelectedRow();
            DadosCliente dadosCliente = (DadosCliente)modeloClientes.getValueAt(row, COLUNA_CLIENTES_OBJETO);

            // Outside certificate mode, a client without addresses is marked not sent and skipped
            // without a message.
            if (!checkEnviarCertificadoAnalise.isSelected() && dadosCliente.getListaEmailsCliente().size() <= 0) {
               dadosCliente.setEnviado(false);
               continue;
            }

            // The grids are filled here directly because the selection listener only queues its
            // fill with invokeLater, which would run after this loop. The objects' flags carry the
            // user's earlier ticks plus the default ticks that preencheDados set on unsent
            // entries.
            for (DadosRequisicoesExames reqExa : dadosCliente.getListaRequisicoesExames()) {
               if (reqExa.getDataEnvioEmail() != null) {
                  modeloSegundaVia.addLine(new Object[] { (!Funcoes.textoVazio(reqExa.getSuplemento())
                        ? (reqExa.getCodigoRequisicao() + reqExa.getSuplemento()) : reqExa.getCodigoRequisicao()),
                        reqExa.getCodigoExame(), reqExa.getDataEnvioEmail(), reqExa.getAbreviaturaMaterial(),
                        reqExa.isSelecionado(), reqExa });
               } else {
                  modeloRequisicoesExames
                        .addLine(new Object[] { (!Funcoes.textoVazio(reqExa.getSuplemento())
                              ? (reqExa.getCodigoRequisicao() + reqExa.getSuplemento()) : reqExa.getCodigoRequisicao()),
                              reqExa.getCodigoExame(), reqExa.getAbreviaturaMaterial(), reqExa.isSelecionado(),
                              reqExa.getDataEnvioEmail(), reqExa });
               }
            }

            enviarClienteSelecionado(true);
            // Cleared after each client, so the next call of
            // getListaRequisicoesSelecionadosCliente sees only that client's rows.
            modeloRequisicoesExames.clear();
            modeloSegundaVia.clear();
         }
      } finally {
         mensagem.apagar();
         mensagem = null;
         tableClientes.repaint();
         consultar();
      }
   }

   /**
    * Sends the selected client's ticked entries. Entries are grouped by SOA, filial, requisition
    * and material, and each group becomes one printed PDF. PDFs are then split by material and
    * batched into calls of criarEmail. With enviandoTodos false, this method owns the splash, and
    * its finally block reruns consultar so that sent entries show up as second copies.
    */
   private void enviarClienteSelecionado(boolean enviandoTodos) {
      if (!enviandoTodos) {
         new SplashMensagem();
         this.mensagem = SplashMensagem.getInstancia(this);
         this.mensagem.mostrar("Aguarde...");
      }

      try {
         int row = tableClientes.getSelectedRow();
         // The early returns below still pass through the finally block, so the splash is hidden
         // and the list refreshed.
         if (row <= -1) {
            return;
         }
         DadosCliente dadosCliente = (DadosCliente)modeloClientes.getValueAt(row, COLUNA_CLIENTES_OBJETO);
         if (!checkEnviarCertificadoAnalise.isSelected() && (dadosCliente.getListaEmailsCliente().size() == 0)) {
            Funcoes.mensagem(this, "Não há e-mail configurado para o cliente.", Funcoes.MENSAGEM_AVISO);
            return;
         }

         ArrayList<DadosRequisicoesExames> listaReqExa = getListaRequisicoesSelecionadosCliente(dadosCliente);
         if (listaReqExa.size() == 0) {
            Funcoes.mensagem(this, "Nenhum exame selecionado para envio.", Funcoes.MENSAGEM_AVISO);
            return;
         }

         // Returns null only for a null list, and getListaRequisicoesSelecionadosCliente never
         // returns null. Each map value is the group that one PDF is printed from.
         HashMap<String, LinkedList<DadosRequisicoesExames>> mapaReqExa = agrupaRequisicoesExamesMaterial(listaReqExa);
         if (mapaReqExa != null) {
            // Keys use DadosRequisicoesExames.equals, which compares only filial and requisition.
            // PDFs of different groups from the same requisition therefore join one list under the
            // key inserted first.
            HashMap<DadosRequisicoesExames, LinkedList<RetornoImpressaoResultados2>> mapaPDFsRequisicao = new HashMap<DadosRequisicoesExames, LinkedList<RetornoImpressaoResultados2>>();
            for (String requisicao : mapaReqExa.keySet()) {
               DadosRequisicoesExames dadosRequisicao = mapaReqExa.get(requisicao).get(0);
               LinkedList<RetornoImpressaoResultados2> listaPDF = criaPDFsRequisicoesExames(
                     mapaReqExa.get(requisicao), dadosRequisicao);
               if (mapaPDFsRequisicao.containsKey(dadosRequisicao)) {
                  LinkedList<RetornoImpressaoResultados2> listaAux = mapaPDFsRequisicao.get(dadosRequisicao);
                  listaAux.addAll(listaPDF);
               } else {
                  mapaPDFsRequisicao.put(dadosRequisicao, listaPDF);
               }
            }

            // Distinct material abbreviations of the keys, in first-seen order.
            ArrayList<String> listaMateriais = new ArrayList<String>();
            for (DadosRequisicoesExames filialRequisicao : mapaPDFsRequisicao.keySet()) {
               String chave = filialRequisicao.abreviaturaMaterial;
               if (!listaMateriais.contains(chave)) {
                  listaMateriais.add(chave);
               }
            }

            for (String key : listaMateriais) {
               HashMap<DadosRequisicoesExames, LinkedList<RetornoImpressaoResultados2>> mapaPDFsMaterial = new HashMap<DadosRequisicoesExames, LinkedList<RetornoImpressaoResultados2>>();
               for (DadosRequisicoesExames filialRequisicao : mapaPDFsRequisicao.keySet()) {
                  // Collects the map entries for this material, matching abbreviations without
                  // regard to case.
                  if (filialRequisicao.abreviaturaMaterial.equalsIgnoreCase(key)) {
                     mapaPDFsMaterial.put(filialRequisicao, mapaPDFsRequisicao.get(filialRequisicao));
                  }
               }

               // cont counts PDFs gathered and qt counts entries left. criarEmail runs once 20
               // PDFs are reached or on the last entry. With three entries of 8 PDFs each: 8 (qt
               // 2), 16 (qt 1), then 24 (qt 0) sends 24, and geraXmlPDFs splits that into 20 and
               // 4. The entry passed along is the last one gathered, and HashMap iteration order
               // decides which entry that is.
               int cont = 0;
               int qt = mapaPDFsMaterial.size();
               LinkedList<RetornoImpressaoResultados2> agrupaPDF = new LinkedList<RetornoImpressaoResultados2>();
               for (DadosRequisicoesExames filialRequisicao : mapaPDFsMaterial.keySet()) {
                  LinkedList<RetornoImpressaoResultados2> listaPDF = mapaPDFsMaterial.get(filialRequisicao);

                  // The same list object is reused. It is emptied at the start of the next batch
                  // rather than right after criarEmail.
                  if ((cont == 0) && !agrupaPDF.isEmpty()) {
                     agrupaPDF.clear();
                  }

                  agrupaPDF.addAll(listaPDF);
                  cont += listaPDF.size();
                  qt--;
                  if (cont < QTDE_MAXIMA_PDFS_EMAIL && qt > 0) {
                     continue;
                  }
                  cont = 0;
                  criarEmail(dadosCliente, filialRequisicao, agrupaPDF);
               }

            }

         }

      } finally {
         if (!enviandoTodos) {
            this.mensagem.apagar();
            this.mensagem = null;
            tableClientes.repaint();
            consultar();
         }
      }
   }

   /**
    * Builds the recipient lists and logs one email per XML chunk. In certificate mode the client
    * needs a UF and the city needs an official address; the fiscal address is added when the
    * fiscal box is ticked. If the debug file has content, its addresses replace all recipients and
    * no copies are added. Client addresses and copies are added otherwise.
    */
   private void criarEmail(DadosCliente dadosCliente, DadosRequisicoesExames filialRequisicao,
         LinkedList<RetornoImpressaoResultados2> listaPDF) {
      ArrayList<byte[]> resultadosCompactados = geraXmlPDFs(dadosCliente, filialRequisicao, listaPDF);
      ArrayList<String> listaEmails = new ArrayList<String>();
      ArrayList<String> listaEmailsCopia = new ArrayList<String>();
      if (checkEnviarCertificadoAnalise.isSelected()) {
         ArrayList<String> listaEmailsCertificadoAnalise = new ArrayList<String>();

         if (Funcoes.textoVazio(dadosCliente.getUFCliente())) {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                  "Informe a cidade do cliente " + dadosCliente.getFantasiaCliente(), Funcoes.MENSAGEM_AVISO);
            return;
         }
         String emailGoverno = buscaEmailCidadeCliente(dadosCliente.getCodigoCliente(),
               filialRequisicao.getCodigoFilial());

         if (Funcoes.textoVazio(emailGoverno)) {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                  "Nenhum e-mail informado na cidade para o envio de certificado de análise.",
                  Funcoes.MENSAGEM_AVISO);
            return;
         }

         // If debug_email.evtevex exists in the user's home directory, the send goes to the
         // addresses listed in that file.
         String arquivo = System.getProperty("user.home") + System.getProperty("file.separator") + "debug_email.evtevex";
         boolean debug = Funcoes.arquivoExiste(arquivo);
         if (debug) {
            try {
               String conteudoArquivo = StringUtil.lerArquivoTexto(arquivo);
               // An existing but empty debug file falls back to the normal recipient list.
               if (!Funcoes.textoVazio(conteudoArquivo)) {
                  String[] emailDebug = conteudoArquivo.trim().split("\\;");
                  for (String email : emailDebug) {
                     listaEmailsCertificadoAnalise.add(email);
                  }
               } else {
                  // arquivo está vazio, então envia normalmente
                  listaEmailsCertificadoAnalise.add(emailGoverno);
                  if (checkEnviarEmailFiscalRequisicao.isSelected()
                        && !Funcoes.textoVazio(filialRequisicao.getEmailFiscal())) {
                     listaEmailsCertificadoAnalise.add(filialRequisicao.getEmailFiscal());
                  }
                  listaEmails.addAll(dadosCliente.listaEmailsCliente);
                  listaEmailsCopia.addAll(listaEmailsClienteCopia);
               }
            } catch (Exception e) {
               Funcoes.mensagem(null,
                     "Não foi possível ler o arquivo de configuração (debug_email.evtevex).\nMensagem: " + e.getMessage(),
                     Funcoes.MENSAGEM_ERRO);
            }
         } else {
            listaEmailsCertificadoAnalise.add(emailGoverno);
            if (checkEnviarEmailFiscalRequisicao.isSelected()
                  && !Funcoes.textoVazio(filialRequisicao.getEmailFiscal())) {
               listaEmailsCertificadoAnalise.add(filialRequisicao.getEmailFiscal());
            }
            listaEmails.addAll(dadosCliente.listaEmailsCliente);
            listaEmailsCopia.addAll(listaEmailsClienteCopia);
         }

         // Adds the certificate addresses after the client ones, skipping any already present.
         for (String emailcerti : listaEmailsCertificadoAnalise) {
            if (!listaEmails.contains(emailcerti)) {
               listaEmails.add(emailcerti);
            }
         }
      } else {
         listaEmails.addAll(dadosCliente.listaEmailsCliente);
         listaEmailsCopia.addAll(listaEmailsClienteCopia);
      }

      Statement st = Conexao.getStatement();
      try {
         // Certificate mode needs the branch's certificate phrase. The warning and return happen
         // only when the branch row is found and its phrase is empty; a missing row lets the send
         // go on.
         if (checkEnviarCertificadoAnalise.isSelected()) {
            String sql = "select fil_fraseemailcertificadoanalise from filiais_postocoleta where fil_codigo = "
                  + Variaveis.filialPadrao;
            ResultSet resultSet = Conexao.executeQuery(getStatement(), sql);
            if (resultSet.next()
                  && Funcoes.textoVazio(resultSet.getString("fil_fraseemailcertificadoanalise"))) {
               Funcoes.mensagem(Laboratorio.getInstancia(),
                     "Nenhuma configuração de e-mail para certificado de análise foi encontrada.",
                     Funcoes.MENSAGEM_AVISO);
               return;
            }
         }

         // One iteration per XML chunk. A chunk with no pdf elements is skipped.
         for (byte[] resultado : resultadosCompactados) {
            String xmlDec = new String(resultado);
            String[] anexos = StringUtil.getValores(xmlDec, "pdf");
            if (anexos == null) {
               continue;
            }

            // The first attachment's material, filial and requisition label the whole chunk in the
            // log call.
            String descricaoMaterial = StringUtil.getValor(anexos[0], "material");
            String codigoFilial = StringUtil.getValor(anexos[0], "filial");
            String codigoRequisicao = StringUtil.getValor(anexos[0], "requisicao");

            EmailUtil.TipoEmail tipoEmail = (checkEnviarCertificadoAnalise.isSelected()
                  ? EmailUtil.TipoEmail.RESULTADO_CERTIFICADO_ANALISE : EmailUtil.TipoEmail.RESULTADO_PDF);
            String baseWeb = DBUtil.buscaBaseWeb(st, codigoFilial);
            // A false return calls anulaSQL and ends the send with the client unmarked, so the
            // documents after the failing one are not sent. The send dates are written only for
            // documents the log call accepted.
            if (!EmailUtil.criaLogEmailResultadoPDF(codigoFilial, codigoRequisicao, descricaoMaterial, listaEmails,
                  listaEmailsCopia, resultado, tipoEmail, st, ParametrosGerais.getTipoIntegracao(), Variaveis.login,
                  baseWeb, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao())) {
               Conexao.anulaSQL();
               return;
            }
            // Stamps the send date for every attachment in the chunk once its log call succeeds.
            atualizaDadosRequisicoes(anexos);
         }
         // Reached only after every chunk was logged and stamped; only then is the client marked
         // sent, which turns its row green.
         Conexao.arquivaSQL();
         dadosCliente.setEnviado(true);
      } catch (Exception e) {
         e.printStackTrace();
         try {
            Conexao.anulaSQL();
         } catch (SQLException e1) {
         }
         ErrorLogger.mostraMensagem(this,
               "Não foi possível enviar e-mail do cliente selecionado.\n" + e.getMessage(), e.getStackTrace());
      } finally {
         Conexao.fecharStatement(st);
      }
   }

   /**
    * For each attachment, writes the current user and the current time into the send fields of
    * examerequisicao. The WHERE clause matches only filial and requisition, so every exam row of
    * that requisition receives the stamp.
    */
   private void atualizaDadosRequisicoes(String[] anexos) throws SQLException {
      Statement st = Conexao.getStatementTratandoShutdown();
      PreparedStatement prstAtualizaExameRequisicao = EmailUtil.getPreparedStatement(st.getConnection(), montaSQL());

      for (int i = 0; i < anexos.length; i++) {
         String codigoFilial = StringUtil.getValor(anexos[i], "filial");
         String codigoRequisicao = StringUtil.getValor(anexos[i], "requisicao");
         prstAtualizaExameRequisicao.setString(1, Variaveis.login);
         prstAtualizaExameRequisicao.setTimestamp(2, new Timestamp(new Date().getTime()));
         prstAtualizaExameRequisicao.setInt(3, Integer.parseInt(codigoFilial));
         prstAtualizaExameRequisicao.setInt(4, Integer.parseInt(codigoRequisicao));
         prstAtualizaExameRequisicao.executeUpdate();
      }
   }

   /**
    * Parameter order must match the setters in atualizaDadosRequisicoes: 1 user, 2 timestamp, 3
    * filial, 4 requisition.
    */
   private String montaSQL() {
      StringBuilder buf = new StringBuilder();
      buf.append(" update examerequisicao  ");
      buf.append("  set usr_codenvioemail = ?  ");
      buf.append("  ,exr_dataenvioemail = ?  ");
      buf.append("   where fil_codigo = ?  ");
      buf.append("   and req_codigo = ?  ");
      return buf.toString();

   }

   /**
    * Returns the city's official report address for the client, "" when no client or city row
    * matches, and null after a query failure, which it reports itself. Callers test the result
    * with Funcoes.textoVazio.
    */
   private String buscaEmailCidadeCliente(Integer codigoCliente, Integer fil_codigo) {
      try {
         StringBuilder buf = new StringBuilder();
         buf.append("select c.cid_emaillaudooficial from paciente p ");
         buf.append(
               "inner join cidades c on (p.fil_codigo = c.fil_codigo and p.cid_codigo = c.cid_codigo)");
         buf.append(" where p.fil_codigo = ").append(fil_codigo);
         buf.append(" and p.pac_codigo = ").append(codigoCliente);

         ResultSet resultSet = Conexao.executeQuery(getStatement(), buf.toString());
         return resultSet.next() ? resultSet.getString("cid_emaillaudooficial") : "";
      } catch (SQLException e) {
         ErrorLogger.mostraMensagem(this,
               "Não foi possível buscar e-mail no cadastro da cidade.\n" + e.getMessage(), e.getStackTrace());
         return null;
      }

   }

   /**
    * Writes each PDF as a base64 pdf element with name, filial, requisition and material into an
    * "anexos" XML document. A document is closed every 20 PDFs and at the end. For example, 45
    * PDFs give three byte arrays holding 20, 20 and 5 elements; the last one is closed when
    * qtdeLista reaches 45, and no new builder is opened after it.
    */
   private ArrayList<byte[]> geraXmlPDFs(DadosCliente dadosCliente, DadosRequisicoesExames filialRequisicao,
         LinkedList<RetornoImpressaoResultados2> mapaPDFsRequisicao) {
      ArrayList<byte[]> listaZip = new ArrayList<byte[]>();
      XMLStringBuilder baos = new XMLStringBuilder();
      baos.escreveHeader("1.0", "ISO-8859-1");
      baos.abrir("anexos");

      int qtde = 0;
      int qtdeLista = 0;
      for (RetornoImpressaoResultados2 pdf : mapaPDFsRequisicao) {
         // Replaces . ; : | / \ and - in the SOA with underscores, so "AB.12-3" becomes "AB_12_3".
         // In certificate mode, an empty result falls back to SOA, SIF field and requisition year
         // joined with dots. Otherwise the name is the zero-filled filial and requisition.
         String nomeFile = pdf.getSoa().replaceAll("[.;:|\\/\\\\-]", "_");

         if (checkEnviarCertificadoAnalise.isSelected()) {
            nomeFile = Funcoes.textoVazio(nomeFile)
                  ? pdf.getSoa() + "." + pdf.getSifCliente() + "."
                        + Funcoes.formataData("yyyy", pdf.getDataRequisicao())
                  : nomeFile;
            nomeFile = nomeFile + ".pdf";
         } else {
            nomeFile = Funcoes.preencheZero(pdf.getFilial(), ParametrosGerais.getDigitosTuboFilial())
                  + Funcoes.preencheZero(pdf.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()) + ".pdf";
         }

         try {
            baos.abrir("pdf");
            baos.escrever("nome", nomeFile);
            baos.escrever("conteudo", new Base64().encodeAsString(pdf.getImpressao().getResultadoPdfWeb()));
            baos.escrever("filial", pdf.getFilial());
            baos.escrever("requisicao", pdf.getRequisicao());
            baos.escrever("material", pdf.getMaterial());
            baos.fechar("pdf");
            qtde++;
            qtdeLista++;

            // qtde counts PDFs in the open document and qtdeLista counts PDFs overall. A document
            // closes at the cap or when the last PDF is written, and a fresh one is opened only if
            // PDFs remain.
            if (qtde == QTDE_MAXIMA_PDFS_EMAIL || qtde == mapaPDFsRequisicao.size()
                  || qtdeLista == mapaPDFsRequisicao.size()) {
               baos.fechar("anexos");
               listaZip.add(baos.getXML().getBytes());
               if (mapaPDFsRequisicao.size() > qtdeLista) {
                  baos = new XMLStringBuilder();
                  baos.escreveHeader("1.0", "ISO-8859-1");
                  baos.abrir("anexos");
               }
               qtde = 0;
            }
         } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(this, "Não foi possível compactar os PDFs para enviar.", e.getStackTrace());
         }
      }
      return listaZip;
   }

   /**
    * Prints every exam of the group with one ImpressaoResultados call, passing exam and material
    * codes as parallel arrays. Filial, requisition, date, SOA and material description come from
    * the group's first entry. A print failure is reported, and the list comes back empty, so the
    * group adds no PDF.
    */
   private LinkedList<RetornoImpressaoResultados2> criaPDFsRequisicoesExames(
         LinkedList<DadosRequisicoesExames> listaReqExa, DadosRequisicoesExames dadosExame) {
      LinkedList<RetornoImpressaoResultados2> listaPDF = new LinkedList<EnviarEmailResultado.RetornoImpressaoResultados2>();
      DadosRequisicoesExames reqExaAux = listaReqExa.get(0);
      String[] codigosExames = getArrayCodigosExames(listaReqExa);
      String[] codigosMateriais = getArrayCodigosMateriais(listaReqExa);

      try {
         RetornoImpressaoResultados2 pdf = new RetornoImpressaoResultados2(
               ImpressaoResultados.imprimirExames(null, getTopLevelAncestor(),
                     reqExaAux.getCodigoFilial().toString(), reqExaAux.getCodigoRequisicao().toString(), true, true,
                     null, codigosExames, codigosMateriais, true, null, true, true, null, false, null, false, false),
               reqExaAux.soaExame, reqExaAux.getCodigoFilial().toString(),
               reqExaAux.getCodigoRequisicao().toString(), reqExaAux.getDataRequisicao(),
               dadosExame.getCodigoSOAExame(), reqExaAux.descricaoMaterial);

         if (pdf != null) {
            listaPDF.add(pdf);
         }
      } catch (SQLException e) {
         ErrorLogger.mostraMensagem(this, "Não foi possível compactar os PDFs para enviar.", e.getStackTrace());
      }
      return listaPDF;
   }

   /**
    * Builds an array index-aligned with getArrayCodigosMateriais, so position i of both arrays
    * describes the same entry. Returns null for a null list.
    */
   private String[] getArrayCodigosExames(LinkedList<DadosRequisicoesExames> listaReqExa) {
      if (listaReqExa == null) {
         return null;
      }
      String[] arrayExames = new String[listaReqExa.size()];
      for (int i = 0; i < listaReqExa.size(); i++) {
         DadosRequisicoesExames reqExa = listaReqExa.get(i);
         arrayExames[i] = reqExa.getCodigoExame();
      }
      return arrayExames;
   }

   private String[] getArrayCodigosMateriais(LinkedList<DadosRequisicoesExames> listaReqExa) {
      if (listaReqExa == null) {
         return null;
      }
      String[] arrayExames = new String[listaReqExa.size()];
      for (int i = 0; i < listaReqExa.size(); i++) {
         DadosRequisicoesExames reqExa = listaReqExa.get(i);
         arrayExames[i] = reqExa.getCodigoMaterial().toString();
      }
      return arrayExames;
   }

   /**
    * Groups entries by SOA, filial, requisition and material, after splitting each entry into one
    * copy per exam code. SOA 45, filial 1, requisition 300 and material 2 give the key
    * "45_1_300_2"; an empty SOA drops the first part, giving "1_300_2". The key is taken from the
    * source entry, and the split copies differ from it only in codigoExame.
    */
   private HashMap<String, LinkedList<DadosRequisicoesExames>> agrupaRequisicoesExamesMaterial(
         ArrayList<DadosRequisicoesExames> listaRequisicoes) {

      if (listaRequisicoes == null) {
         return null;
      }

      HashMap<String, LinkedList<DadosRequisicoesExames>> mapaExames = new HashMap<String, LinkedList<DadosRequisicoesExames>>();
      for (DadosRequisicoesExames reqExa : listaRequisicoes) {
         ArrayList<DadosRequisicoesExames> listaDesagrupaExame = desagrupaExames(reqExa);
         for (DadosRequisicoesExames reqExames : listaDesagrupaExame) {
            String chave = (!Funcoes.textoVazio(reqExa.getCodigoSOAExame()) ? reqExa.getCodigoSOAExame() + "_" : "")
                  + reqExa.getCodigoFilial() + "_" + reqExa.getCodigoRequisicao() + "_" + reqExa.getCodigoMaterial();
            LinkedList<DadosRequisicoesExames> listaAux = mapaExames.get(chave);
            if (listaAux != null) {
               listaAux.add(reqExames);
            } else {
               listaAux = new LinkedList<DadosRequisicoesExames>();
               listaAux.add(reqExames);
               mapaExames.put(chave, listaAux);
            }
         }
      }
      return mapaExames;
   }

   /**
    * Splits a comma-joined exam list into shallow clones holding one code each, so "A1,B2" yields
    * two entries with exams A1 and B2. A text with no comma yields a single clone.
    */
   private ArrayList<DadosRequisicoesExames> desagrupaExames(DadosRequisicoesExames listaExame) {
      ArrayList<DadosRequisicoesExames> listaDesagrupaExame = new ArrayList<EnviarEmailResultado.DadosRequisicoesExames>();
      String[] exames = listaExame.getCodigoExame().split(",");
      for (String exa : exames) {
         DadosRequisicoesExames reqAux = listaExame.getClone();
         reqAux.codigoExame = exa;
         listaDesagrupaExame.add(reqAux);

      }
      return listaDesagrupaExame;
   }

   /**
    * Reads ticks from the grids, not from the client object, so the grids must hold this client's
    * rows. Second-copy rows come first, then unsent rows.
    */
   private ArrayList<DadosRequisicoesExames> getListaRequisicoesSelecionadosCliente(DadosCliente dadosCliente) {
      ArrayList<DadosRequisicoesExames> listaReqExa = new ArrayList<DadosRequisicoesExames>();

      for (int i = 0; i < modeloSegundaVia.getRowCount(); i++) {
         if (modeloSegundaVia.getValueAt(i, COLUNA_SEGUNDA_VIA_SELECAO).equals(Boolean.TRUE)) {
            listaReqExa.add((DadosRequisicoesExames)modeloSegundaVia.getValueAt(i,
                  COLUNA_REQUISICOES_EXAMES_OBJETO_SEGUNDA_VIA));
         }
      }

      for (int i = 0; i < modeloRequisicoesExames.getRowCount(); i++) {
         if (modeloRequisicoesExames.getValueAt(i, COLUNA_REQUISICOES_EXAMES_SELECAO).equals(Boolean.TRUE)) {
            listaReqExa.add((DadosRequisicoesExames)modeloRequisicoesExames.getValueAt(i,
                  COLUNA_REQUISICOES_EXAMES_OBJETO));
         }
      }

      return listaReqExa;
   }

   /**
    * Builds the search SQL from the filters, reloads mapaClientes and refills the client table.
    * Each result row is one client, requisition, material and SOA combination, with its exam codes
    * gathered by array_agg.
    */
   private void consultar() {
      StringBuilder buf = new StringBuilder();

      buf.append("select distinct pac.pac_codigo as codigoCliente ");
      buf.append("      ,pac.pac_nome as fantasiaCliente ");

      // Only in veterinary branches, and not in patient-only mode: vet-only mode reads the vet's
      // address as emailCliente; the default mode reads both addresses, the vet's as
      // emailVeterinario. carregaDados must use the same checkbox tests to know whether
      // emailVeterinario exists.
      if (!checkEnviarPaciente.isSelected() && Tipos.isFilialVeterinaria(Variaveis.tipoFilialPadrao)) {
         if (checkEnviarVeterinario.isSelected()) {
            buf.append("      ,med.med_email as emailCliente ");
         } else {
            buf.append("      ,pac.pac_email as emailCliente ");
            buf.append("      ,med.med_email as emailVeterinario ");
         }
      } else {
         buf.append("      ,pac.pac_email as emailCliente ");
      }
      buf.append("      ,pac.pac_sif as sifCliente ");
      buf.append("      ,req.fil_codigo as codigoFilial ");
      buf.append("      ,req.req_codigo as codigoRequisicao ");
      buf.append("      ,req.req_data as dataRequisicao ");
      buf.append("      ,array_agg(distinct exr.exa_codigo) as codigoExame ");
      buf.append("      ,exr.mco_codigo as codigoMaterial ");
      buf.append("      ,mco.mco_abreviatura as abreviaturaMaterial ");
      buf.append("      ,mco.mco_descricao as descricaoMaterial ");

      // With grouping, the SOA is the request's product number, or '0' when that is an empty
      // string. Without grouping, the code trims the product number, falls back to the exam's SOA,
      // and then to '0'.
      if (checkAgruparExamesParaEnvio.isSelected()) {
         buf.append("      , CASE WHEN req.req_nrsolicitacaoproduto = '' THEN '0' ELSE req.req_nrsolicitacaoproduto END AS soaExame ");
      } else {
         buf.append("      ,COALESCE(NULLIF(TRIM(req.req_nrsolicitacaoproduto), ''), NULLIF(TRIM(exa.exa_soa), ''), '0') as soaExame ");
      }
      // Non-zero supplements become text such as " - s2", which the grids append to the
      // requisition number.
      buf.append(
            " ,CASE WHEN req.req_nrsuplemento = 0 THEN '' ELSE ' - s' || req.req_nrsuplemento END  as suplementoRequisicao ");
      buf.append("      ,cid.cid_uf as ufCliente ");
      buf.append("      ,ent.ent_email as emailFiscal ");
      buf.append(" \t\t ,exr.exr_dataenvioemail as dataEnvioEmail");
      buf.append("  from requisicao req ");
      buf.append(
            "  join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
      buf.append("  join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
      buf.append(
            "  join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
      buf.append(
            "  join filiais_postocoleta fil on req.fil_codigo = fil.fil_codigo ");
      buf.append(
            "  join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
      buf.append(
            "  left join cidades cid on pac.fil_codigo = cid.fil_codigo and pac.cid_codigo = cid.cid_codigo ");
      buf.append(
            "  join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
      buf.append("  left join coletas col on req.fil_codigo = col.fil_codigo and req.col_codigo = col.col_codigo ");
      buf.append("  left join destino des on req.fil_codigo = des.fil_codigo and req.des_codigo = des.des_codigo ");
      buf.append("  left join situacao sit on req.fil_codigo = sit.fil_codigo and req.sit_codigo = sit.sit_codigo ");
      buf.append("  left join entidade ent on req.fil_codigo = ent.fil_codigo and req.ent_codigo = ent.ent_codigo and upper(ent.ent_tipo) = '")
            .append("I").append("' ");
      buf.append("  left join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm ");
      // The set alias exists only when a sector is chosen, and the sector filter below is added
      // under the same test.
      if ((itemSetor.getSelecionados() != null) && (itemSetor.getSelecionados().length > 0)) {
         buf.append(
               "left join examesetor set on exa.fil_codigo = set.fil_codigo and exa.exa_codigo = set.exa_codigo and set.ese_default = true ");
      }
      // With no filial chosen, the search is limited to Variaveis.filialPadrao.
      buf.append(" where req.fil_codigo IN (");
      String[] filiais = itemFilial.getSelecionados();
      if ((filiais == null) || (filiais.length == 0)) {
         buf.append(Variaveis.filialPadrao);
      } else {
         for (int i = 0; i < filiais.length; i++) {
            if (i > 0) {
               buf.append(", ");
            }
            buf.append(filiais[i]);
         }
      }
      buf.append(") ");

      buf.append(" and not req.req_excluida ");

      String[] coletas = itemColeta.getSelecionados();
      if ((coletas != null) && (coletas.length > 0)) {
         buf.append(" and col.col_codigo IN ('");
         for (int i = 0; i < coletas.length; i++) {
            if (i > 0) {
               buf.append("', '");
            }
            buf.append(coletas[i]);
         }
         buf.append("') ");
      }

      String[] destinos = itemDestino.getSelecionados();
      if ((destinos != null) && (destinos.length > 0)) {
         buf.append(" and des.des_codigo IN ('");
         for (int i = 0; i < destinos.length; i++) {
            if (i > 0) {
               buf.append("', '");
            }
            buf.append(destinos[i]);
         }
         buf.append("') ");
      }

      String[] setores = itemSetor.getSelecionados();
      if ((setores != null) && (setores.length > 0)) {
         buf.append(" and set.set_codigo IN (");
         for (int i = 0; i < setores.length; i++) {
            if (i > 0) {
               buf.append(", ");
            }
            buf.append(setores[i]);
         }
         buf.append(") ");
      }

      String[] convenios = itemConvenio.getSelecionados();
      if ((convenios != null) && (convenios.length > 0)) {
         buf.append(" and con.con_codigo IN (");
         for (int i = 0; i < convenios.length; i++) {
            if (i > 0) {
               buf.append(", ");
            }
            buf.append(convenios[i]);
         }
         buf.append(") ");
      }

      String[] exames = itemExame.getSelecionados();
      if ((exames != null) && (exames.length > 0)) {
         buf.append(" and exa.exa_codigo IN (");
         for (int i = 0; i < exames.length; i++) {
            if (i > 0) {
               buf.append(", ");
            }
            buf.append("'").append(exames[i]).append("'");
         }
         buf.append(") ");
      }

      String[] clientes = itemCliente.getSelecionados();
      if ((clientes != null) && (clientes.length > 0)) {
         buf.append(" and pac.pac_codigo IN (");
         for (int i = 0; i < clientes.length; i++) {
            if (i > 0) {
               buf.append(", ");
            }
            buf.append(clientes[i]);
         }
         buf.append(") ");
      }

      String[] situacoes = itemSituacao.getSelecionados();
      if ((situacoes != null) && (situacoes.length > 0)) {
         if (Tipos.isFilialVeterinaria(Variaveis.tipoFilialPadrao)) {
            buf.append(" and med.med_crm IN ('");
         } else {
            buf.append(" and sit.sit_codigo IN ('");
         }
         for (int i = 0; i < situacoes.length; i++) {
            if (i > 0) {
               buf.append("', '");
            }
            buf.append(situacoes[i]);
         }
         buf.append("') ");
      }

      buf.append(" and not exr.exr_excluido ");
      // Keeps only requisitions whose total minus paid amount is exactly zero.
      buf.append(" and req.req_total - req.req_totpago = 0 ");
      buf.append(" and exr.exr_situacao IN ('").append("C").append("', '")
            .append("E");
      buf.append("', '").append("I").append("') ");

      // Compares the number of non-deleted exams in the listed statuses with the number of all
      // non-deleted exams of the requisition. Both counts must be equal, so one pending exam hides
      // the whole requisition.
      if (checkTodosExamesProntos.isSelected()) {
         // campo com todos os exames da requisicao prontos
         buf.append(
               " and (select COUNT(1) from examerequisicao exr1 where exr.fil_codigo = exr1.fil_codigo and exr.req_codigo = exr1.req_codigo and not exr1.exr_excluido ");
         buf.append("      and exr1.exr_situacao IN ('").append("C").append("', '")
               .append("E");
         buf.append("', '").append("I").append("')) ");
         buf.append(
               " = (select COUNT(1) from examerequisicao exr1 where exr.fil_codigo = exr1.fil_codigo and exr.req_codigo = exr1.req_codigo and not exr1.exr_excluido) ");
      }

      // Date bounds are inclusive and are converted to yyyy-MM-dd text; an empty field adds no
      // bound.
      if (!Funcoes.textoVazio(textDataInicial)) {
         buf.append(" and req.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()))
               .append("' ");
      }

      if (!Funcoes.textoVazio(textDataFinal)) {
         buf.append(" and req.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()))
               .append("' ");
      }

      // Every selected column other than the aggregated exam code is grouped on, including the
      // send date. Already-sent and unsent exams of one requisition and material therefore arrive
      // as separate rows.
      buf.append(" group by pac.pac_codigo ");
      buf.append("         ,pac.pac_nome ");
      buf.append("         ,pac.pac_email ");
      buf.append("         ,med.med_email ");
      buf.append("         ,req.fil_codigo ");
      buf.append("         ,req.req_codigo ");
      buf.append("         ,req.req_nrsolicitacaoproduto ");
      buf.append("         ,exr.mco_codigo ");
      buf.append("         ,mco.mco_abreviatura ");
      buf.append("         ,exa.exa_soa ");
      buf.append("         ,pac.pac_sif ");
      buf.append("         ,req.req_data ");
      buf.append("         ,cid.cid_uf ");
      buf.append("         ,mco.mco_descricao ");
      buf.append("         ,ent.ent_email ");
      buf.append(" \t\t\t\t ,exr.exr_dataenvioemail");
      buf.append("         ,req.req_nrsuplemento ");
      buf.append(" order by pac.pac_nome ");
      buf.append("         ,pac.pac_codigo ");
      buf.append("         ,req.fil_codigo ");
      buf.append("         ,req.req_codigo ");
      buf.append("         ,exr.mco_codigo ");

      // The old client objects are dropped here. Edits made to client addresses in the dialog, and
      // the sent marks, last only until this point.
      mapaClientes.clear();
      modeloClientes.clear();
      modeloRequisicoesExames.clear();

      validaBotoesCliente(null);
      Statement st = Conexao.getStatement();
      try {
         ResultSet rs = Conexao.executeQuery(st, buf.toString());
         // rs.next() has already moved to the first row, which is why carregaDados loops with
         // do-while.
         if (rs.next()) {
            carregaDados(rs);
         }
         preencheDados();
      } catch (SQLException sqle) {
         ErrorLogger.mostraMensagem(this,
               "Não foi possível buscar as requisições.\n" + sqle.getMessage(), sqle.getStackTrace());
         return;
      } finally {
         Conexao.fecharStatement(st);
      }
   }

   /**
    * Ticks every never-sent entry, adds one table row per client in map order and selects the
    * first row. Selecting the first row fires the listener that fills the grids.
    */
   private void preencheDados() {
      DadosCliente dadosCliente = null;
      for (Integer codigoCliente : mapaClientes.keySet()) {
         dadosCliente = mapaClientes.get(codigoCliente);
         for (int i = 0; i < dadosCliente.getListaRequisicoesExames().size(); i++) {
            if (dadosCliente.getListaRequisicoesExames().get(i).getDataEnvioEmail() == null) {
               dadosCliente.getListaRequisicoesExames().get(i).setSelecionado(true);
            }
         }
         modeloClientes.addLine(new Object[] {dadosCliente, null});
      }
      if (tableClientes.getRowCount() > 0) {
         tableClientes.getSelectionModel().setSelectionInterval(0, 0);
      }
      validaBotoesCliente(dadosCliente);
   }

   private void carregaDados(ResultSet rs) throws SQLException {
      do {
         Integer codigoCliente = rs.getInt("codigoCliente");
         String nomeCliente = rs.getString("fantasiaCliente");
         String emailCliente = rs.getString("emailCliente");
         String emailFiscal = rs.getString("emailFiscal");
         String sifCliente = rs.getString("sifCliente");
         String ufCliente = rs.getString("ufCliente");
         DadosCliente dadosCliente = mapaClientes.get(codigoCliente);

         Set<String> emails = new HashSet<String>();

         if (dadosCliente == null) {
            dadosCliente = new DadosCliente(codigoCliente, nomeCliente, emailCliente, sifCliente, ufCliente);

            // The same test as in consultar, so the emailVeterinario column is read only when the
            // query selected it.
            if (Tipos.isFilialVeterinaria(Variaveis.tipoFilialPadrao) && !checkEnviarVeterinario.isSelected()
                  && !checkEnviarPaciente.isSelected()) {
               String emailVeterinario = rs.getString("emailVeterinario");
               if (!Funcoes.textoVazio(emailVeterinario)) {
                  dadosCliente.getListaEmailsCliente().add(emailVeterinario);
               }
            }

            for (String email : dadosCliente.getListaEmailsCliente()) {
               StringTokenizer parser = new StringTokenizer(email, ";,/ ");
               while (parser.hasMoreTokens()) {
                  String emailParse = parser.nextToken();
                  emails.add(emailParse.trim());
               }
            }

            dadosCliente.listaEmailsCliente.clear();

            for (String key : emails) {
               if (!dadosCliente.listaEmailsCliente.contains(key)) {
                  dadosCliente.listaEmailsCliente.add(key.trim());
               }
            }
            mapaClientes.put(codigoCliente, dadosCliente);
         }

         // array_agg returns its text as a brace-wrapped list such as "{A1,B2}". Removing the
         // braces leaves "A1,B2", which desagrupaExames later splits.
         dadosCliente.addExame(rs.getInt("codigoFilial"), rs.getInt("codigoRequisicao"),
               StringUtil.limpaString(rs.getString("codigoExame"), new String[] {"{", "}"}),
               rs.getInt("codigoMaterial"), rs.getString("abreviaturaMaterial"), rs.getString("descricaoMaterial"),
               rs.getString("soaExame"), rs.getDate("dataRequisicao"), emailFiscal, rs.getString("suplementoRequisicao"),
               rs.getString("dataEnvioEmail"));
      } while (rs.next());
   }

   /**
    * One listed client: the identity, the addresses used as To recipients, and every exam entry
    * found by the last query. listaEmailsCliente is also read and rewritten directly by
    * carregaDados, criarEmail and the dialog.
    */
   private class DadosCliente {
      private Integer codigoCliente = null;
      private String fantasiaCliente = null;
      private String sifCliente = null;
      private String ufCliente = null;
      private ArrayList<String> listaEmailsCliente = null;
      private ArrayList<DadosRequisicoesExames> listaRequisicoesExames = null;
      /**
       * Set by criarEmail after a fully logged send, and cleared for clients skipped in send-all.
       * ClienteRenderer paints sent clients green.
       */
      private boolean isEnviado = false;

      private void setEnviado(boolean isEnviado) {
         this.isEnviado = isEnviado;
      }

      private boolean getEnviado() {
         return isEnviado;
      }

      public DadosCliente(Integer codigoCliente, String fantasiaCliente, String emailCliente, String sifCliente,
            String ufCliente) {
         this.codigoCliente = codigoCliente;
         this.fantasiaCliente = fantasiaCliente;
         this.sifCliente = sifCliente;
         this.ufCliente = ufCliente;
         listaEmailsCliente = new ArrayList<String>();
         listaRequisicoesExames = new ArrayList<EnviarEmailResultado.DadosRequisicoesExames>();

         if (!Funcoes.textoVazio(emailCliente)) {
            listaEmailsCliente.add(emailCliente);
         }
      }

      public Integer getCodigoCliente() {
         return codigoCliente;
      }

      public String getFantasiaCliente() {
         return fantasiaCliente;
      }

      public String getUFCliente() {
         return ufCliente;
      }

      public void setListaEmailsCliente(ArrayList<String> listaEmailsCliente) {
         this.listaEmailsCliente = listaEmailsCliente;
      }

      /**
       * Returns the outer shared copy list, not a per-client one.
       */
      @SuppressWarnings("unused")
      public ArrayList<String> getListaEmailsClienteCopia() {
         return listaEmailsClienteCopia;
      }

      public void addExame(Integer codigoFilial, Integer codigoRequisicao, String codigoExame, Integer codigoMaterial,
            String abreviaturaMaterial, String descricaoMaterial, String soaExame, Date dataRequisicao, String emailFiscal,
            String suplemento, String dataEnvioEmail) {
         listaRequisicoesExames.add(new DadosRequisicoesExames(codigoFilial, codigoRequisicao, codigoExame,
               codigoMaterial, abreviaturaMaterial, descricaoMaterial, soaExame, dataRequisicao, emailFiscal, suplemento, dataEnvioEmail));
      }

      public ArrayList<String> getListaEmailsCliente() {
         return listaEmailsCliente;
      }

      public ArrayList<DadosRequisicoesExames> getListaRequisicoesExames() {
         return listaRequisicoesExames;
      }

      public String getSIFCliente() {
         return sifCliente;
      }
   }

   /**
    * One exam entry of a requisition and material, carrying the user's tick. After desagrupaExames
    * splits it, it holds a single exam code. equals and hashCode consider only filial and
    * requisition, which decides how entries merge as HashMap keys in enviarClienteSelecionado.
    */
   private class DadosRequisicoesExames implements Cloneable {
      private Integer codigoFilial = null;
      private Integer codigoRequisicao = null;
      private Integer codigoMaterial = null;
      private String codigoExame = null;
      private String abreviaturaMaterial = null;
      private String soaExame = null;
      private Date dataRequisicao = null;
      private String descricaoMaterial = null;
      private String emailFiscal = null;
      private boolean isSelecionado = false;
      private String suplemento = null;
      /**
       * Text of exr_dataenvioemail. Null means never emailed and decides which grid shows the
       * entry.
       */
      private String dataEnvioEmail = null;

      public DadosRequisicoesExames(Integer codigoFilial, Integer codigoRequisicao) {
         this.codigoFilial = codigoFilial;
         this.codigoRequisicao = codigoRequisicao;
      }

      public DadosRequisicoesExames(Integer codigoFilial, Integer codigoRequisicao, String codigoExame,
            Integer codigoMaterial, String abreviaturaMaterial, String descricaoMaterial, String soaExame,
            Date dataRequisicao, String emailFiscal, String supemento, String dataEnvioEmail) {
         this.codigoFilial = codigoFilial;
         this.codigoRequisicao = codigoRequisicao;
         this.codigoMaterial = codigoMaterial;
         this.codigoExame = codigoExame;
         this.abreviaturaMaterial = abreviaturaMaterial;
         this.soaExame = soaExame;
         this.dataRequisicao = dataRequisicao;
         this.descricaoMaterial = descricaoMaterial;
         this.emailFiscal = emailFiscal;
         this.suplemento = supemento;
         this.dataEnvioEmail = dataEnvioEmail;
      }

      public Date getDataRequisicao() {
         return dataRequisicao;
      }

      public String getDataEnvioEmail() {
         return dataEnvioEmail;
      }

      public Integer getCodigoFilial() {
         return codigoFilial;
      }

      public Integer getCodigoRequisicao() {
         return codigoRequisicao;
      }

      public Integer getCodigoMaterial() {
         return codigoMaterial;
      }

      public String getCodigoExame() {
         return codigoExame;
      }

      @SuppressWarnings("unused")
      public String getDescricaoMaterial() {
         return descricaoMaterial;
      }

      public String getAbreviaturaMaterial() {
         return abreviaturaMaterial;
      }

      public boolean isSelecionado() {
         return isSelecionado;
      }

      public String getSuplemento() {
         return suplemento;
      }

      public void setSelecionado(boolean isSelecionado) {
         this.isSelecionado = isSelecionado;
      }

      public String getCodigoSOAExame() {
         return soaExame;
      }

      /**
       * Entries of the same requisition are equal whatever their exam or material.
       */
      @Override
      public boolean equals(Object o) {
         if ((o != null) && (o instanceof DadosRequisicoesExames)) {
            DadosRequisicoesExames aux = (DadosRequisicoesExames)o;
            return aux.codigoFilial.equals(codigoFilial) && aux.codigoRequisicao.equals(codigoRequisicao);
         }
         return false;
      }

      /**
       * Filial 1 with requisition 300 hashes to 301, the same as filial 2 with requisition 299;
       * equals keeps those two apart.
       */
      @Override
      public int hashCode() {
         return codigoFilial.intValue() + codigoRequisicao.intValue();
      }

      /**
       * Shallow copy through Object.clone: every field, including the tick and the send date, is
       * shared by value.
       */
      public DadosRequisicoesExames getClone()
      {
         try
         {
            return (DadosRequisicoesExames) super.clone();
         } catch (CloneNotSupportedException e)
         {
            return null;
         }
      }

      public String getEmailFiscal() {
         return emailFiscal;
      }
   }

   /**
    * Draws a client cell as an HTML table: code and name in bold, then one line per address or a
    * red notice. Sent clients get a green background. The row height follows the text, so rows
    * with more addresses are taller.
    */
   private class ClienteRenderer extends JLabel implements TableCellRenderer {
      public ClienteRenderer() {
         setOpaque(true);
         setFont(getFont().deriveFont(Font.PLAIN));
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
         DadosCliente dadosCliente = (DadosCliente)modeloClientes.getValueAt(row, COLUNA_CLIENTES_OBJETO);
         if (dadosCliente == null) {
            return new JLabel();
         }

         int larguraMaxima = table.getColumnModel().getColumn(column).getWidth();
         StringBuilder buf = new StringBuilder();
         buf.append("<html><table><tr><td width=").append(larguraMaxima).append("><b>")
               .append(dadosCliente.getCodigoCliente()).append(" - ").append(dadosCliente.getFantasiaCliente())
               .append("</td></tr>");

         // Certificate mode shows the city's official address looked up with the first entry's
         // filial, followed by the client addresses. It shows a red notice instead when the city
         // address or the UF is missing.
         if (checkEnviarCertificadoAnalise.isSelected()) {
            if (!Funcoes.textoVazio(dadosCliente.getUFCliente())) {
               String email = buscaEmailCidadeCliente(dadosCliente.getCodigoCliente(),
                     dadosCliente.getListaRequisicoesExames().get(0).getCodigoFilial());
               if (Funcoes.textoVazio(email) || DBUtil.campoNull(email)) {
                  buf.append("<tr><td width=").append(larguraMaxima)
                        .append("><font color='red'><i> &nbsp " 
                              + "- (E-mail SIPOA na cidade do cliente não informada)</i></font></td></tr>");
               } else {
                  buf.append("<tr><td width=").append(larguraMaxima).append("><i> &nbsp;  - ").append(email)
                        .append("</i></td></tr>");
                  addEmail(table, dadosCliente, larguraMaxima, buf);
               }
            } else {
               buf.append("<tr><td width=").append(larguraMaxima)
                     .append("><font color='red'><i> &nbsp - (Cidade do cliente não informada)</i></font></td></tr>");
            }

         } else {
            if (dadosCliente.getListaEmailsCliente().size() == 0) {
               buf.append("<tr><td width=").append(larguraMaxima)
                     .append("><font color='red'><i> &nbsp; - (Nenhum e-mail informado)</i></font></td></tr>");
            } else {
               addEmail(table, dadosCliente, larguraMaxima, buf);
            }
         }

         // The missing-SIF notice is shown only for food branches.
         if (Funcoes.textoVazio(dadosCliente.getSIFCliente())
               && Tipos.isFilialAlimentos(Variaveis.tipoFilialPadrao)) {
            buf.append("<tr><td width=").append(larguraMaxima)
                  .append("><font color='red'><i> &nbsp; - (SIF do cliente não informado)</i></font></td></tr>");
         }

         setText(buf.toString() + "</table></html>");

         // Sent clients use a lighter green when selected than when not selected.
         if (isSelected) {
            if (dadosCliente.getEnviado()) {
               setBackground(ScreenUtil.clarearCor(Color.GREEN, 100));
            } else {
               setBackground((Color)UIManager.get("Table.selectionBackground"));
            }
            setForeground((Color)UIManager.get("Table.selectionForeground"));
         } else {
            if (dadosCliente.getEnviado()) {
               setBackground(ScreenUtil.clarearCor(Color.GREEN, 200));
            } else {
               setBackground(table.getBackground());
            }
            setForeground(table.getForeground());
         }

         // The row height is changed only when it differs, because setRowHeight makes the table
         // lay out and paint again. Setting it on every call would keep the renderer running.
         int height = getPreferredSize().height;
         setSize(table.getColumnModel().getColumn(column).getWidth(), height);
         if (table.getRowHeight(row) != getPreferredSize().height) {
            table.setRowHeight(row, height);
         }
         return this;
      }

      /**
       * Each address is shortened to fit the column before it is added as its own row.
       */
      private void addEmail(JTable table, DadosCliente dadosCliente, int larguraMaxima, StringBuilder buf) {
         for (int i = 0; i < dadosCliente.getListaEmailsCliente().size(); i++) {
            String email = dadosCliente.getListaEmailsCliente().get(i);
            email = getTextoLargura(table, email, larguraMaxima);
            buf.append("<tr><td width=").append(larguraMaxima).append("><i> &nbsp; - ").append(email)
                  .append("</i></td></tr>");
         }
      }

      /**
       * Text wider than the column is cut to the first prefix that reaches 50 pixels less than the
       * column, then "..." is added. With a 200-pixel column, the cut stops at the first prefix of
       * at least 150 pixels. Because the whole text is wider than the column, the loop always
       * stops before passing the text's end. When the column is 50 pixels or narrower, only "..."
       * is returned.
       */
      private String getTextoLargura(JTable table, String texto, int larguraMaxima) {
         if (Funcoes.textoVazio(texto)) {
            return "";
         }
         FontMetrics metrics = table.getFontMetrics(table.getFont());
         int largura = metrics.stringWidth(texto);
         String textoTemp = "";
         int tamaho = 1;

         if (largura > larguraMaxima) {
            while (metrics.stringWidth(textoTemp) < larguraMaxima - 50) {
               textoTemp = texto.substring(0, tamaho);
               tamaho++;
            }
            return textoTemp + "...";
         } else {
            return texto;
         }
      }
   }

   /**
    * A single "..." button used both to draw column 1 and to edit it. Only the editor instance
    * gets clicks. Its button opens the client address dialog for the row recorded in the last
    * getTableCellEditorComponent call.
    */
   private class ClienteConfiguracaoRendererEditor extends JPanel implements TableCellRenderer, TableCellEditor {
      private DadosCliente dadosCliente = null;
      private int selectedRow = -1;
      @SuppressWarnings("unused")
      private int selectedColumn;

      public ClienteConfiguracaoRendererEditor() {
         setOpaque(true);
         JButton buttonConfiguracao = new JButton("...");

         // After the dialog closes, the client object is written back to refresh the row, and both
         // send buttons are enabled whatever the list now holds.
         buttonConfiguracao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

               dadosCliente = (DadosCliente)modeloClientes.getValueAt(selectedRow, COLUNA_CLIENTES_OBJETO);
               if (dadosCliente != null) {
                  DialogConfiguracaoEmails dialog = new DialogConfiguracaoEmails(Laboratorio.getInstancia(),
                        dadosCliente, false);
                  dialog.setVisible(true);
                  modeloClientes.setValueAt(dadosCliente, selectedRow, COLUNA_CLIENTES_OBJETO);

                  buttonClientesEnviarSelecionado.setEnabled(true);
                  buttonClientesEnviarTodos.setEnabled(true);
               }
            }
         });

         setLayout(new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridheight = 1;
         c.gridwidth = 1;
         c.gridx = 0;
         c.gridy = 0;
         c.weightx = 0.0;
         c.weighty = 0.0;
         this.add(buttonConfiguracao, c);
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int col) {
         // Both methods record the row, so the button action knows which client to open.
         dadosCliente = (DadosCliente)value;
         this.selectedRow = row;
         return this;
      }

      @Override
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
         dadosCliente = (DadosCliente)value;
         this.selectedRow = row;
         return this;
      }

      /**
       * Listener registration and the editor value are left empty; stopCellEditing only reports
       * success.
       */
      @Override
      public void addCellEditorListener(CellEditorListener listener) {
      }

      @Deprecated
      public void cancelCellEditing() {
      }

      @Deprecated
      public Object getCellEditorValue() {
         return null;
      }

      public boolean isCellEditable(EventObject anEvent) {
         return true;
      }

      @Deprecated
      public void removeCellEditorListener(CellEditorListener listener) {
      }

      public boolean shouldSelectCell(EventObject anEvent) {
         return true;
      }

      public boolean stopCellEditing() {
         return true;
      }
   }

   /**
    * Edits either the selected client's To addresses or the shared copy list, chosen by isCopia.
    * Space loads a row into the text field for editing, Delete removes a row, and OK copies the
    * grid back into the chosen list. Only the copy list is saved beyond the next query.
    */
   private class DialogConfiguracaoEmails extends AbstractDialogoOKCancelar {
      private static final int COLUNA_EMAILS_EMAIL = 0;

      private JTable tableEmails = new JTable();
      private ModeloGridTable modeloEmails = new ModeloGridTable(new String[] {"E-mail"});
      private JScrollPane scrollEmails = new JScrollPane(tableEmails);

      private JLabel labelEmail = new JLabel("E-mail:");
      private TTextField textEmail = new TTextField(100, TTextField.EMAIL);
      private JButton buttonAdicionar = new JButton("Adicionar");

      private DadosCliente dadosCliente = null;
      private int linhaEdicao = -1;
      private boolean isCopia;

      public DialogConfiguracaoEmails(Frame pai, DadosCliente dadosCliente, boolean isCopia) {
         super(pai, isCopia ? "Configurando e-mails para cópia" : "Configurando e-mails");
         this.dadosCliente = dadosCliente;
         this.isCopia = isCopia;

         setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
         setSize(new Dimension(450, 300));
         setResizable(false);
         ScreenUtil.centralizar(this);
         montaTela();
         montaListeners();
         // Copy mode starts from the shared list; otherwise from the client's list. preencheEmails
         // skips empty entries.
         preencheEmails(isCopia ? listaEmailsClienteCopia : dadosCliente.getListaEmailsCliente());
         ScreenUtil.requisitarFoco(textEmail);
      }

      private void montaTela() {
         getPanelCentral().setLayout(new GridBagLayout());
         tableEmails.setModel(modeloEmails);

         GridBagConstraints c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;
         c.fill = GridBagConstraints.NONE;
         c.gridheight = 1;
         c.gridwidth = 1;
         c.gridx = 0;
         c.gridy = 0;
         c.insets = new Insets(1, 1, 0, 1);
         c.weightx = 0.0;
         c.weighty = 0.0;
         this.getPanelCentral().add(labelEmail, c);

         c.gridx++;
         c.weightx = 1.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         textEmail.setPreferredSize(new Dimension(20, 20));
         textEmail.setMinimumSize(new Dimension(20, 20));
         this.getPanelCentral().add(textEmail, c);

         c.gridx++;
         c.weightx = 0.0;
         c.fill = GridBagConstraints.NONE;
         buttonAdicionar.setPreferredSize(new Dimension(110, 20));
         buttonAdicionar.setMinimumSize(new Dimension(110, 20));
         buttonAdicionar.setMnemonic('A');
         this.getPanelCentral().add(buttonAdicionar, c);

         c.gridy++;
         c.gridx = 0;
         c.gridwidth = 3;
         c.weighty = 1.0;
         c.weightx = 1.0;
         c.fill = GridBagConstraints.BOTH;
         this.getPanelCentral().add(scrollEmails, c);
      }

      private void montaListeners() {
         // Ignores empty or invalid input. A duplicate is refused unless it is the row being
         // edited, so re-saving an unchanged address works. The value replaces the edited row, or
         // is appended when no row is being edited.
         buttonAdicionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (Funcoes.textoVazio(textEmail) || !Funcoes.validaEmail(textEmail.getText())) {
                  return;
               }

               boolean jaInserido = false;
               for (int i = 0; i < modeloEmails.getRowCount(); i++) {
                  if (modeloEmails.getValueAt(i, 0).toString().equals(textEmail.getText())) {
                     if (i != linhaEdicao) {
                        jaInserido = true;
                        break;
                     }
                  }
               }

               if (jaInserido) {
                  Funcoes.mensagem(DialogConfiguracaoEmails.this, "O e-mail já foi adicionado.",
                        Funcoes.MENSAGEM_AVISO);
                  textEmail.selectAll();
                  ScreenUtil.requisitarFoco(textEmail);
                  return;
               }

               if (linhaEdicao > -1) {
                  modeloEmails.setValueAt(textEmail.getText(), linhaEdicao, COLUNA_EMAILS_EMAIL);
                  linhaEdicao = -1;
               } else {
                  modeloEmails.addLine(new Object[] {textEmail.getText()});
               }
               textEmail.clear();
               ScreenUtil.requisitarFoco(textEmail);
            }
         });

         // Delete removes the selected row. Space records that row in linhaEdicao and copies its
         // address into the text field.
         tableEmails.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
               int row = tableEmails.getSelectedRow();
               if (row > -1) {
                  if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                     modeloEmails.removeLine(row);
                  } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                     linhaEdicao = tableEmails.getSelectedRow();
                     if (linhaEdicao > -1) {
                        textEmail.setText(modeloEmails.getValueAt(linhaEdicao, COLUNA_EMAILS_EMAIL).toString());
                        ScreenUtil.requisitarFoco(textEmail);
                     }
                  }
               }
            }
         });

         // Moving the selection away from the row being edited cancels the edit and clears the
         // field.
         tableEmails.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               if ((linhaEdicao > -1) && (tableEmails.getSelectedRow() != linhaEdicao)) {
                  linhaEdicao = -1;
                  textEmail.clear();
               }
            }
         });
      }

      private void preencheEmails(ArrayList<String> listaEmails) {
         if (listaEmails == null) {
            return;
         }
         for (String email : listaEmails) {
            if (!Funcoes.textoVazio(email)) {
               modeloEmails.addLine(new Object[] {email});
            }
         }
      }

      /**
       * Overwrites the chosen list with the grid contents in grid order. Only copy mode writes the
       * user parameter.
       */
      @Override
      protected boolean acaoOk() {
         if (isCopia) {
            listaEmailsClienteCopia.clear();
            for (int i = 0; i < modeloEmails.getRowCount(); i++) {
               listaEmailsClienteCopia.add(modeloEmails.getValueAt(i, COLUNA_EMAILS_EMAIL).toString());
            }
            salvarListaEmail();
         } else {
            dadosCliente.listaEmailsCliente.clear();
            for (int i = 0; i < modeloEmails.getRowCount(); i++) {
               dadosCliente.listaEmailsCliente.add(modeloEmails.getValueAt(i, COLUNA_EMAILS_EMAIL).toString());
            }
         }
         return true;
      }
   }

   /**
    * Joins non-empty addresses with ';', so ["a", "b"] is stored as "a;b". This is the format
    * carregarParametros splits.
    */
   private void salvarListaEmail() {
      String emails = "";
      for (String email : listaEmailsClienteCopia) {
         if (!Funcoes.textoVazio(email)) {
            emails = Funcoes.textoVazio(emails) ? email : emails + ";" + email;
         }
      }

      ParametrosUsuarios.setValor(PARAMETRO_EMAIL, emails);
      ParametrosUsuarios.salvarParametros(true);
   }

   /**
    * Parses MODULO_ACESSO; the leading zero does not survive in the long.
    */
   public static long getModuloAcesso() {
      return Long.parseLong(MODULO_ACESSO);
   }

   /**
    * One printed PDF together with the metadata that geraXmlPDFs uses to name the file and fill
    * the pdf element. The SIF slot receives whatever criaPDFsRequisicoesExames passes in that
    * position.
    */
   private class RetornoImpressaoResultados2 {
      private RetornoImpressaoResultados impressao = null;
      private String soa = null;
      private String filial = null;
      private String requisicao = null;
      private Date dataRequisicao = null;
      private String sifCliente = null;
      private String material = null;

      public RetornoImpressaoResultados2(RetornoImpressaoResultados impressao, String soa, String filial,
            String requisicao, Date dataRequisicao, String sifCliente, String material) {
         this.impressao = impressao;
         this.soa = soa;
         this.filial = filial;
         this.requisicao = requisicao;
         this.dataRequisicao = dataRequisicao;
         this.sifCliente = sifCliente;
         this.material = material;
      }

      /**
       * Leaves filial, requisition, date, SIF and material null. geraXmlPDFs reads those fields,
       * so it needs objects built with the full constructor.
       */
      public RetornoImpressaoResultados2(RetornoImpressaoResultados impressao, String soa) {
         this.impressao = impressao;
         this.soa = soa;

      }

      public String getFilial() {
         return filial;
      }

      public String getRequisicao() {
         return requisicao;
      }

      public Date getDataRequisicao() {
         return dataRequisicao;
      }

      public String getSifCliente() {
         return sifCliente;
      }

      public String getMaterial() {
         return material;
      }

      public String getSoa() {
         return soa;
      }

      public RetornoImpressaoResultados getImpressao() {
         return impressao;
      }
   }
}
