/*
 * Swing screen for looking up the outgoing invoices of one registration, which is a convênio, a
 * paciente or an entidade. The user picks the registration by typing a code and pressing Enter, by
 * pressing F2 or by using the search button. Each route ends in preencheDadosCadastro, which
 * enables the Carregar button. Carregar fetches the invoices into listaNotas and renders one HTML
 * cell per invoice. Selecting a row loads that invoice into the embedded EstornoCancelamentoNota
 * panel. The status field only decides whether Carregar is enabled, and limpandoDados stops the
 * selection listener from loading invoices while the table is being cleared.
 */
package evtevex.laboratorio.consultas.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.EstornoCancelamentoNota;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.service.cadastro.CadastroService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("rawtypes")
public class NotaFiscalCadastro extends FrmPadrao implements ActionListener, ListSelectionListener {

    /**
     * Nothing is selected yet; Carregar stays disabled.
     */
    private final int STATUS_NONE = 0;

    /**
     * Novo was pressed but no registration has been picked yet; Carregar stays disabled.
     */
    private final int STATUS_CADNOTSEL = 1;

    /**
     * A registration was filled in by preencheDadosCadastro; this is the only state that enables
     * Carregar.
     */
    private final int STATUS_CADSEL = 2;

    private int status = STATUS_NONE;

    /**
     * Set to true around model clears so that selection events fired by removing rows do not try
     * to load an invoice from a list that is being discarded.
     */
    private boolean limpandoDados = false;

    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);

    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

    private JPanel painelCentral = new JPanel(new GridBagLayout());

    private JLabel labelCadastro = new JLabel("Cadastro:");

    /**
     * The key listener and the search button compare the selected item with
     * Tipos.tipoCadastro("P") and Tipos.tipoCadastro("O"); any other item, such as "Entidade",
     * falls through to EntidadeVO.
     */
    private JComboBox comboCadastro = new JComboBox(new String[] { Tipos.tipoCadastro("O"), Tipos.tipoCadastro("P"), "Entidade" });

    private TTextField textCodigoCadastro = new TTextField(8, TTextField.INTEIRO);

    private JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);

    private JLabel labelFantasiaCadastro = new JLabel();

    private JButton buttonCarregarCadastro = ComponenteFactory.novoJButton("Carregar", this);

    private EstornoCancelamentoNota painelNota = null;

    /**
     * Rows returned by buscaNotasFiscaisCadastro. By their use, index 0 is the number, 1 a Double
     * net value, 2 a Date issue date and 3 the invoice code. Table row i is read back as element
     * i, so the list and the table must stay in the same order.
     */
    private ArrayList<Object[]> listaNotas = null;

    private ModeloGridTable modeloListaNotas = new ModeloGridTable(new String[] { "Nota Fiscal" });

    private JTable tableListaNotas = new JTable(modeloListaNotas);

    /**
     * Preenche os dados com base no VO passado por parâmetro
     * 
     * @param auxVO
     */
    public void preencheDadosCadastro(AbstractThreadVO auxVO) {
        // A null VO, from a cancelled search, an empty code or a failed lookup, leaves the status
        // and the fields exactly as they were.
        if (auxVO != null) {
            // The status is set before the type checks, so a VO of any other type still enables
            // Carregar without filling the fields.
            status = STATUS_CADSEL;
            controlaCampos();
            if (auxVO instanceof PacienteVO) {
                textCodigoCadastro.setText(String.valueOf(((PacienteVO) auxVO).getCodigo()));
                labelFantasiaCadastro.setText(((PacienteVO) auxVO).getNome());
            } else if (auxVO instanceof ConvenioVO) {
                textCodigoCadastro.setText(String.valueOf(((ConvenioVO) auxVO).getCodigo()));
                labelFantasiaCadastro.setText(((ConvenioVO) auxVO).getFantasia());
            } else if (auxVO instanceof EntidadeVO) {
                textCodigoCadastro.setText(String.valueOf(((EntidadeVO) auxVO).getCodigo()));
                labelFantasiaCadastro.setText(((EntidadeVO) auxVO).getFantasia());
            }

        }
    }

    public NotaFiscalCadastro() {

        setLayout(new BorderLayout());
        add(painelCentral, BorderLayout.CENTER);

        Funcoes.montaEnter(painelCentral);

        add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonNovo, buttonFechar }), BorderLayout.SOUTH);

        Funcoes.criaBarraDescricao(this, "Notas Fiscais de Saída por Cadastro", "Visualização das Notas Fiscais de saída para Convênios/Pacientes/Entidades", "consultas/consulta_nf_por_cadastro.jpg");

        ScreenUtil.setBorda(new Component[] { labelFantasiaCadastro }, new TitledBorder(""));

        painelCentral.setLayout(new GridBagLayout());

        // One detail panel is reused for every invoice; it is filled through novo and emptied
        // through limparCampos.
        painelNota = new EstornoCancelamentoNota("", "", false, false, "", 0.8f, true);
        painelNota.setBorder(BorderFactory.createEtchedBorder());
        painelNota.controlaCampos();

        JPanel painelPesquisa = new JPanel();
        painelPesquisa.setPreferredSize(new Dimension(100, 100));
        painelPesquisa.setLayout(new GridBagLayout());

        comboCadastro.setPreferredSize(new Dimension(120, 20));
        comboCadastro.setMinimumSize(new Dimension(120, 20));
        textCodigoCadastro.setPreferredSize(new Dimension(100, 20));
        textCodigoCadastro.setMinimumSize(new Dimension(100, 20));
        textCodigoCadastro.addKeyListener(new KeyAdapter() {

            // A fresh empty VO of the selected type is built on every key press, but only F2 and
            // Enter use it.
            public void keyPressed(KeyEvent e) {
                CadastroService cadService = new CadastroService();
                AbstractThreadVO auxVO = null;
                if (comboCadastro.getSelectedItem().equals(Tipos.tipoCadastro("P")))
                    auxVO = new PacienteVO();
                else if (comboCadastro.getSelectedItem().equals(Tipos.tipoCadastro("O")))
                    auxVO = new ConvenioVO();
                else
                    auxVO = new EntidadeVO();
                // F2 opens the search dialog with true as its last argument, whereas the search
                // button passes false.
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    auxVO = cadService.pesquisaVO(Laboratorio.getInstancia(), auxVO, "Pesquisa de Cadastro", true);
                    preencheDadosCadastro(auxVO);
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        // An empty code skips the lookup and passes null on, so the screen stays
                        // unchanged.
                        if (!Funcoes.textoVazio(textCodigoCadastro)) {
                            auxVO = cadService.pesquisaVO(auxVO, Variaveis.filialPadrao, textCodigoCadastro.getText());
                        } else {
                            auxVO = null;
                        }
                    } catch (ThreadDaoException e1) {
                        auxVO = null;
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Cadastro não localizado.", Funcoes.MENSAGEM_AVISO);
                    }
                    preencheDadosCadastro(auxVO);
                }
            }
        });
        buttonBuscaCadastro.setPreferredSize(new Dimension(20, 20));
        buttonBuscaCadastro.setMinimumSize(new Dimension(20, 20));
        labelFantasiaCadastro.setPreferredSize(new Dimension(300, 20));
        labelFantasiaCadastro.setMinimumSize(new Dimension(200, 20));
        buttonCarregarCadastro.setPreferredSize(new Dimension(80, 20));
        buttonCarregarCadastro.setMinimumSize(new Dimension(80, 20));

        // Single selection keeps exactly one invoice at a time in the detail panel.
        tableListaNotas.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableListaNotas.setDefaultRenderer(Object.class, new ListaNotasRenderer());
        tableListaNotas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // A negative row means the selection was cleared, so there is nothing to load.
                int aux = tableListaNotas.getSelectedRow();
                if (aux < 0)
                    return;
                try {
                    // The selected row index is used directly as the index into listaNotas, and
                    // element 3 of that row is the invoice code sent to preencheDadosNotaFiscal. A
                    // row array shorter than four elements is reported through ErrorLogger instead
                    // of being thrown.
                    if (!limpandoDados)
                        preencheDadosNotaFiscal(Variaveis.filialPadrao, listaNotas.get(aux)[3].toString());
                } catch (ArrayIndexOutOfBoundsException aob) {
                    ErrorLogger.mostraMensagem(NotaFiscalCadastro.this, aob.getMessage(), aob.getStackTrace(), "NotaFiscalCadastro:183");
                }
            }
        });
        JScrollPane scrollListaNotas = new JScrollPane(tableListaNotas);
        scrollListaNotas.setPreferredSize(new Dimension(100, 100));
        scrollListaNotas.setMinimumSize(new Dimension(100, 100));
        scrollListaNotas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        painelPesquisa.add(labelCadastro, c);

        // In the search row only labelFantasiaCadastro gets weightx 1, so it takes all the extra
        // width and the other controls keep their set sizes.
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 1);
        painelPesquisa.add(comboCadastro, c);

        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        painelPesquisa.add(textCodigoCadastro, c);

        c.gridx++;
        painelPesquisa.add(buttonBuscaCadastro, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx++;
        c.weightx = 1;
        painelPesquisa.add(labelFantasiaCadastro, c);

        c.fill = GridBagConstraints.NONE;
        c.gridx++;
        c.weightx = 0;
        painelPesquisa.add(buttonCarregarCadastro, c);

        // The same constraints object is reused, so every field that earlier calls changed is set
        // again before the search row is placed across three columns.
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 4, 4);
        painelCentral.add(painelPesquisa, c);

        // weightx is still 0 from the previous block, so the list keeps its 100-pixel width. It
        // has weighty 0, but it still grows in height because the detail panel in the same row has
        // weighty 1 and the row takes the largest weight.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets = new Insets(4, 1, 1, 1);
        painelCentral.add(scrollListaNotas, c);

        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(4, 1, 1, 1);
        painelCentral.add(painelNota, c);

        controlaCampos();

        // Novo only acts while the combo is focusable. It moves to STATUS_CADNOTSEL, so Carregar
        // stays disabled until a registration is chosen, and it clears both the search fields and
        // the detail panel.
        buttonNovo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (comboCadastro.isFocusable()) {
                    status = STATUS_CADNOTSEL;
                    controlaCampos();
                    limparDados();
                    painelNota.limparCampos();
                    comboCadastro.grabFocus();
                }
            }
        });

        buttonFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });

        // This uses the same type mapping as the F2 key, with the dialog's last argument set to
        // false.
        buttonBuscaCadastro.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                CadastroService cadService = new CadastroService();
                AbstractThreadVO auxVO = null;
                if (comboCadastro.getSelectedItem().equals(Tipos.tipoCadastro("P")))
                    auxVO = new PacienteVO();
                else if (comboCadastro.getSelectedItem().equals(Tipos.tipoCadastro("O")))
                    auxVO = new ConvenioVO();
                else
                    auxVO = new EntidadeVO();
                auxVO = cadService.pesquisaVO(Laboratorio.getInstancia(), auxVO, "Pesquisa de Cadastro", false);
                preencheDadosCadastro(auxVO);
            }
        });

        buttonCarregarCadastro.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                NotaFiscalService service = new NotaFiscalService();
                ArrayList<Object[]> auxLista = null;
                // The lowercased combo text only goes into the warning messages, while the query
                // gets the text as shown.
                String tipoCadastro = comboCadastro.getSelectedItem().toString().toLowerCase();
                if (!Funcoes.textoVazio(textCodigoCadastro)) {
                    try {
                        // When the query throws, auxLista stays null, so after the first warning
                        // the empty-list branch below also runs and shows its own message.
                        auxLista = service.buscaNotasFiscaisCadastro(Variaveis.filialPadrao, textCodigoCadastro.getText(), comboCadastro.getSelectedItem().toString(), Conexao.getStatement());
                    } catch (SQLException sqle) {
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Cadastro não localizado.", Funcoes.MENSAGEM_AVISO);
                    }
                    if (auxLista == null || auxLista.size() == 0) {
                        Funcoes.mensagem(Laboratorio.getInstancia(), "O " + tipoCadastro + " não possui nenhuma nota fiscal.", Funcoes.MENSAGEM_AVISO);
                        // cancelar returns the screen to STATUS_NONE, and then doClick runs the
                        // Novo listener, which moves it to STATUS_CADNOTSEL and puts the focus on
                        // the combo.
                        cancelar(false);
                        buttonNovo.doClick();
                    } else {
                        preencheListaNotas(auxLista);
                    }
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Código do " + tipoCadastro + " não informado.", Funcoes.MENSAGEM_AVISO);
                    cancelar(false);
                    buttonNovo.doClick();
                }
            }
        });
    }

    /**
     * Only the visible values are cleared; listaNotas and status are left for the caller to reset.
     */
    private void limparDados() {
        modeloListaNotas.clear();
        textCodigoCadastro.setText("");
        labelFantasiaCadastro.setText("");
    }

    /**
     * Monta a lista de notas fiscais exibida na tabela.
     * 
     * @param lista
     */
    private void preencheListaNotas(ArrayList<Object[]> lista) {
        // The flag wraps the clear so that the selection changes caused by removing rows are
        // ignored by the listener.
        limpandoDados = true;
        modeloListaNotas.clear();
        limpandoDados = false;
        if (lista != null) {
            // The caller's list itself is stored, and the selection listener reads invoice codes
            // from it later.
            listaNotas = lista;
            String numero, data, valor, auxValor;
            for (int i = 0; i < lista.size(); i++) {
                // For a row such as {"123", 150.0, date, "45"}, the cell shows "Núm.: 123", the
                // formatted issue date and the formatted value as separate HTML lines. A different
                // type at index 1 or 2 fails the cast.
                numero = "<b>Núm.: </b> " + listaNotas.get(i)[0].toString();
                data = "<b>Dt. Emissão: <br> </b> " + Funcoes.formataData((Date) listaNotas.get(i)[2]);
                valor = "<b>Vl. Líquido: <br> </b> " + Funcoes.formataDecimal((Double) listaNotas.get(i)[1]);
                auxValor = montarHTML(new String[] { numero, data, valor });
                modeloListaNotas.addLine(new Object[] { auxValor });
            }
        }
    }

    /**
     * Carrega a nota fiscal selecionada no painel de detalhes.
     * 
     * @param filial
     * @param codNotaFiscal
     */
    private void preencheDadosNotaFiscal(String filial, String codNotaFiscal) {
        StringBuilder buf = new StringBuilder();
        // With filial "1" and code "45", the text becomes " where fil_codigo = 1 and nfi_codigo =
        // 45 ", and novo uses it to select the invoice to show.
        buf.append(" where fil_codigo = ").append(filial).append(" and nfi_codigo = ").append(codNotaFiscal).append(" ");
        painelNota.novo(buf.toString(), false, true);
    }

    /**
     * Método responsável por limpar os dados da tela
     * 
     * @param pularMensagem
     * 
     */
    private void cancelar(boolean pularMensagem) {
        // The parameter is not read. The reset happens inside the limpandoDados guard so that
        // clearing the table cannot trigger an invoice load, and controlaCampos runs last so that
        // it sees STATUS_NONE and disables Carregar.
        status = STATUS_NONE;
        limpandoDados = true;
        listaNotas = null;
        painelNota.limparCampos();
        painelNota.controlaCampos();
        limparDados();
        limpandoDados = false;
        controlaCampos();
    }

    /**
     * Método responsável por controlar os campos
     * 
     */
    private void controlaCampos() {
        // All search controls are enabled in every state; only Carregar depends on status.
        buttonFechar.setEnabled(true);
        buttonNovo.setEnabled(true);
        buttonBuscaCadastro.setEnabled(true);
        comboCadastro.setEnabled(true);
        textCodigoCadastro.setEnabled(true);
        if (status == STATUS_NONE) {
            buttonCarregarCadastro.setEnabled(false);
        } else if (status == STATUS_CADNOTSEL) {
            buttonCarregarCadastro.setEnabled(false);
        } else if (status == STATUS_CADSEL) {
            buttonCarregarCadastro.setEnabled(true);
        }
    }

    /**
     * Método responsável por fechar
     * 
     */
    private void fechar() {
        // The screen is only hidden, so its state stays as it was if it is shown again.
        this.setVisible(false);
    }

    /**
     * The buttons get their behaviour from the anonymous listeners registered in the constructor,
     * so this method does nothing.
     */
    public void actionPerformed(ActionEvent e) {
    }

    public static long getModuloAcesso() {
        // Parsing drops the leading zero, giving the value 700100600.
        return Long.parseLong("0700100600");
    }

    /**
     * Row selection is handled by the anonymous listener on the table's selection model, so this
     * method does nothing.
     */
    public void valueChanged(ListSelectionEvent e) {
    }

    /**
     * Utilitário para deixar as String mostradas em mais de uma linha.
     * 
     * @param strs
     */
    private String montarHTML(String... strs) {
        // Joins the pieces with <br> inside an HTML body, so a JTable cell can show several lines;
        // for example, {"a", "b"} becomes "<html><body align=left>a<br>b</body></html>".
        StringBuilder bui = new StringBuilder("<html><" + "body align=left>");
        for (int i = 0; i < strs.length; i++) {
            if (i > 0) {
                bui.append("<br>");
            }
            bui.append(strs[i]);
        }
        return bui.append("</" + "body></" + "html>").toString();
    }
}
