/*
 * Splits a budget's exams into a table of requisitions to create, one row per requisition, where
 * row i holds every exam whose quantity is greater than i. The caller sets the convênio, the
 * budget bean and the value map, then calls setListaExames, which fills the table at once. The
 * user then picks each row in turn; the button or a double-click opens either the creation dialog
 * (empty row) or the edit dialog (existing code), and the resulting code, total, saldo and exam
 * list are written back into the row. Food-sample data of the last requisition created are
 * reloaded into a shared requisition bean and passed to the next creation dialog. On Concluir,
 * once every row has a code and there is more than one row, the other requisitions are recorded as
 * children of the lowest code.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.PanelAlimentos;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.auxiliares.PaisService;
import evtevex.service.cadastro.material.EmbalagemRecebidaService;
import evtevex.service.estoque.UnidadeMedidaService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class JanelaRequisicoesOrcamento extends AbstractDialogoOKCancelar {
    /**
     * Column indexes into modelo; they must follow the header order given to ModeloGridTable
     * below.
     */
    private final int COLUNA_REQUISICAO		 = 0;
    private final int COLUNA_CLIENTE		 = 1;
    private final int COLUNA_CONVENIO		 = 2;
    private final int COLUNA_TOTAL_REQUISICAO= 3;
    private final int COLUNA_SALDO			 = 4;
    private final int COLUNA_EXAMES			 = 5;


    /**
     * Column 0 holds null until a requisition exists and then its code as a String; the total and
     * saldo columns hold formatted decimal Strings that are parsed back with Funcoes.limpaDecimal;
     * the Exames column holds an ArrayListExames.
     */
    private ModeloGridTable modelo 				= new ModeloGridTable(new String[] {"Req.", "Cliente", "Convênio",
                                                                                    "Total Req.", "Saldo dev.", "Exames"});
    private JTable table						= new JTable(modelo);
    private JScrollPane scroll					= new JScrollPane(table);
    private JButton buttonAbrir					= new JButton("Novo");
    private JLabel labelTotal					= new JLabel("Total:");
    private JLabel labelValorTotal				= new JLabel();
    private JLabel labelSaldo					= new JLabel("Saldo:");
    private JLabel labelValorSaldo				= new JLabel();
    private DadosConvenios convenio   			= null;
    /**
     * Only stored and returned through its getter and setter; no other code here reads it.
     */
    private int materialSelecionado   			= -1;
    private OrcamentoBean bean				  	= null;
    private RequisicaoBean requisicaoBean     	= null;
    private EntidadeBean entidadeBean         	= null;
    /**
     * Exam to quantity; the quantity sets how many rows (requisitions) the exam is placed in.
     */
    private HashMap<ExameMatColetaVO, Integer> listaExames = null;
    /**
     * Exam to its budget values (total, discount, surcharge and rounding); preencheDadosModelo and
     * geraRequisicao look up every exam key of listaExames here.
     */
    private HashMap <ExameMatColetaVO, ObjetoTotalExame> listaValoresExame = null;
    /**
     * Refreshed after each requisition dialog closes; when non-empty, atualizaBean loads
     * entidadeBean from it and that entity goes to the next creation dialog as the responsible
     * party.
     */
    private String codigoResponsavel          	= "";
    /**
     * Stays -1 until geraRequisicao gets a created code; afterwards holds the most recently
     * created requisition, whose food data seed the next one.
     */
    private int reqPai = -1;

    // Alimentos
    private PaisService paisService;
    private UnidadeMedidaService unidadeMedidaService;
    private EmbalagemRecebidaService embalagemRecebidaService;
    private SenhaGeradaDTO senhaGerada;

    /**
     * Returns null when the parent is neither a Frame nor a Dialog, so callers must check the
     * result.
     */
    public static JanelaRequisicoesOrcamento novaInstancia(Object pai) {
        if (pai instanceof Frame)  return new JanelaRequisicoesOrcamento((Frame) pai, "Criando requisições");
        if (pai instanceof Dialog) return new JanelaRequisicoesOrcamento((Dialog) pai, "Criando requisições");
        return null;
    }

    public JanelaRequisicoesOrcamento(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public JanelaRequisicoesOrcamento(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }
    private void montaTela() {
        getPanelCentral().setLayout(new BorderLayout());
        setSize(new Dimension(650, 330));
        setUsuarioPodeCancelar(false);

        // The width of 0 hides the Exames column; its cell objects are still read by code.
        modelo.setColumnSize(new int[] {60, 180, 130, 70, 70, 0}, table);
        table.setDefaultRenderer(Object.class, new RequisicaoRender());

        // requisições
        JPanel panelRequisicoes = new JPanel(new BorderLayout());
        panelRequisicoes.setBorder(new TitledBorder("Requisições"));
        scroll.setPreferredSize(new Dimension(200, 180));

        JPanel panelTable = new JPanel(new BorderLayout());
        panelTable.add(scroll, BorderLayout.CENTER);

        // Total e saldo
        JPanel panelTotalizadores = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        panelTotalizadores.add(new JLabel(), c);
        c.weightx = 0; c.fill = GridBagConstraints.NONE;

        c.gridx++; c.insets = new Insets(1, 1, 1, 2);
        panelTotalizadores.add(labelTotal, c);
        c.gridx++; c.insets = new Insets(1, 1, 1, 1);
        panelTotalizadores.add(labelValorTotal, c);
        c.gridx++; c.insets = new Insets(1, 20, 1, 2);
        panelTotalizadores.add(labelSaldo, c);
        c.gridx++; c.insets = new Insets(1, 1, 1, 1);
        panelTotalizadores.add(labelValorSaldo, c);

        panelTable.add(panelTotalizadores, BorderLayout.SOUTH);

        panelRequisicoes.add(panelTable, BorderLayout.CENTER);

        // Abrir
        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.add(buttonAbrir);

        panelRequisicoes.add(panelBotoes, BorderLayout.SOUTH);

        getPanelCentral().add(panelRequisicoes, BorderLayout.CENTER);

        // With Cancelar hidden and user cancelling turned off, the dialog is meant to be finished
        // through acaoOk.
        buttonCancelar.setVisible(false);
        buttonOK.setText("Concluir");

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                ScreenUtil.requisitarFoco(table);
            }
        });

        // The button and a double-click share the same action, and controlaBotaoNovo switches the
        // button label between Novo and Editar.
        buttonAbrir.addActionListener(ev -> visualizarRequisicao());

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    visualizarRequisicao();
            }
        });

        table.getSelectionModel().addListSelectionListener(e -> controlaBotaoNovo());

        ScreenUtil.centralizar(this);
        // These services are used only while copying food-sample data in preencher.
        paisService = new PaisService();
        unidadeMedidaService = new UnidadeMedidaService();
        embalagemRecebidaService = new EmbalagemRecebidaService();
    }
    /**
     * Sets the label from the Req. cell of the selected row: Editar when a code is present, Novo
     * when it is null or empty. With no selection the label is left as it was.
     */
    private void controlaBotaoNovo() {
        int linha = table.getSelectedRow();
        if (linha > -1) {
            String codigo = (String) modelo.getValueAt(linha, 0);
            if (!Funcoes.textoVazio(codigo))
                buttonAbrir.setText("Editar");
            else buttonAbrir.setText("Novo");
        }
    }

    public SenhaGeradaDTO getSenhaGerada() {
        return senhaGerada;
    }

    public void setSenhaGerada(SenhaGeradaDTO senhaGerada) {
        this.senhaGerada = senhaGerada;
    }

    /**
     * Opens the selected row: an existing code opens the edit dialog and refreshes the row; an
     * empty row goes to geraRequisicao. In both cases the saldo label is then recomputed over all
     * rows and the selection moves to the next row.
     */
    private void visualizarRequisicao() {
        int linha = table.getSelectedRow();

        if (linha == -1)
            return;

        boolean temRequisicao = modelo.getValueAt(linha, COLUNA_REQUISICAO) != null;

        if (temRequisicao) {
            String codigoRequisicao = modelo.getValueAt(linha, COLUNA_REQUISICAO).toString();
            AbrirRequisicao novaRequisicao = new AbrirRequisicao(Laboratorio.getInstancia(), false, null, null);
            novaRequisicao.setRequisicao(Variaveis.filialPadrao, codigoRequisicao, null);
            novaRequisicao.setVisible(true);
            novaRequisicao.requisicao.utilizarSenha(senhaGerada);
            // The row is only touched when the dialog holds a requisition afterwards.
            if (novaRequisicao.getRequisicao() != null) {
                // The total is written back only when positive, but the saldo whenever it is above
                // -1, so a fully paid requisition updates its saldo to 0.
                if (novaRequisicao.getRequisicao().getValorTotalOrcamento() > 0) {
                    modelo.setValueAt(Funcoes.formataDecimal(novaRequisicao.getRequisicao().getValorTotalOrcamento().doubleValue()), linha, 3);
                }
                if (novaRequisicao.getRequisicao().getSaldoOrcamento() > -1) {
                    modelo.setValueAt(Funcoes.formataDecimal(novaRequisicao.getRequisicao().getSaldoOrcamento().doubleValue()), linha, 4);
                }
                ArrayList<ExameMatColetaVO> listaExames = novaRequisicao.getRequisicao().getListaExames();
                // Copies into ArrayListExames so the cell keeps the comma-separated display; with
                // a null list the old exam list stays in the row.
                ArrayListExames<ExameMatColetaVO> listaAux = new ArrayListExames<>();
                if (listaExames != null) {
                    for(ExameMatColetaVO exame: listaExames) {
                        listaAux.add(exame);
                    }
                    modelo.setValueAt(listaAux, linha, 5);
                }
                codigoResponsavel = novaRequisicao.requisicao.getResponsavelOrcamento();
                // Reloads requisicaoBean and entidadeBean from this requisition so the next
                // creation dialog gets fresh data.
                atualizaBean(codigoRequisicao);
            }
        }
        else if (linha > -1)
            geraRequisicao(linha);

        // Only the saldo label is recomputed here; the total label keeps the value set when the
        // table was filled. A non-zero sum, including a negative one, turns the label red.
        BigDecimal totalSaldo = BigDecimal.ZERO;
        for (int i=0;i<modelo.getRowCount();i++) {
            totalSaldo = totalSaldo.add(new BigDecimal(Funcoes.limpaDecimal((String) modelo.getValueAt(i, COLUNA_SALDO))));
        }

        labelValorSaldo.setText(Funcoes.formataDecimal(totalSaldo.doubleValue()));
        if (totalSaldo.doubleValue() == 0) {
            labelValorSaldo.setForeground(null);
        } else {
            labelValorSaldo.setForeground(Color.RED);
        }

        // Moves on to the next row so the user can work down the list; on the last row the
        // selection stays.
        if ((linha+1) < modelo.getRowCount())
            table.getSelectionModel().setSelectionInterval(linha+1, linha+1);
    }

    /**
     * On a load failure a message is shown and the previously loaded bean is kept. The entity is
     * loaded only for a non-empty responsible code, otherwise entidadeBean also keeps its earlier
     * value.
     */
    private void atualizaBean(String codigoRequisicao) {
        Map<String, Object> chaves = new HashMap<String,Object>();
        chaves.put("fil_codigo", Variaveis.filialPadrao);
        chaves.put("req_codigo", codigoRequisicao);
        try {
            requisicaoBean = (RequisicaoBean) new RequisicaoService().getBean(chaves);
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n"+ex.getMessage(), ex.getStackTrace());
        }

        if (!Funcoes.textoVazio(codigoResponsavel)) {
            try {
                entidadeBean = (EntidadeBean) new EntidadeService().get(Variaveis.filialPadrao, codigoResponsavel);
            }
            catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do responsável.\n"+ex.getMessage(), ex.getStackTrace());
            }
        }
    }

    public DadosConvenios getConvenioSelecionado() {
        return convenio;
    }
    public void setConvenioSelecionado(DadosConvenios convenioSelecionado) {
        this.convenio = convenioSelecionado;
    }

    public int getMaterialSelecionado() {
        return materialSelecionado;
    }
    public void setMaterialSelecionado(int materialSelecionado) {
        this.materialSelecionado = materialSelecionado;
    }

    public OrcamentoBean getOrcamentoBean() {
        return bean;
    }
    public void setOrcamentoBean(OrcamentoBean bean) {
        this.bean = bean;
    }

    public HashMap<ExameMatColetaVO, Integer> getListaExames() {
        return listaExames;
    }

    public HashMap<ExameMatColetaVO, ObjetoTotalExame> getListaValoresExame() {
        return listaValoresExame;
    }

    public void setListaValoresExame(HashMap<ExameMatColetaVO, ObjetoTotalExame> listaValoresExame) {
        this.listaValoresExame = listaValoresExame;
    }

    /**
     * Fills the table immediately, so bean, convenio and listaValoresExame must already be set
     * (all are dereferenced) and listaValoresExame must have an entry for every exam key here.
     */
    public void setListaExames(HashMap<ExameMatColetaVO, Integer> listaExames) {
        this.listaExames = listaExames;

        preencheDadosModelo();
    }
    /**
     * Builds the rows from listaExames without clearing the model first, so a second call adds
     * onto the rows already present. For each exam a per-requisition value is computed and added
     * to rows 0 through quantity-1, creating rows on demand.
     */
    private void preencheDadosModelo() {
        for (ExameMatColetaVO exame: listaExames.keySet()) {
            Integer qtdeExame			= listaExames.get(exame);
            BigDecimal valorTotal 			= BigDecimal.ZERO;
            ObjetoTotalExame objExame   	= listaValoresExame.get(exame);

            BigDecimal valorUnitario 		= objExame.getValorTotal();

            int casasDecimais = ParametrosGerais.getCasasPrecoExame();
            RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

            // An exam carrying its own rounding mode overrides both the general number of places
            // and the rounding mode from ParametrosGerais.
            if (!Funcoes.objectIsNull(objExame.getArredondamentoPrecoExame())) {
                casasDecimais = objExame.getCasasDecimais();
                arredondamentoPreco = objExame.getArredondamentoPrecoExame();
            }

            //Verifica a quantidade do exame
            if(qtdeExame.intValue() > 1){
                valorUnitario =	objExame.getValorTotal().divide(new BigDecimal(qtdeExame.intValue()), casasDecimais, arredondamentoPreco).
                    setScale(casasDecimais, arredondamentoPreco);
            }
            // The exam's whole discount and surcharge are applied to each unit value, not divided
            // by quantity: with 30.00, discount 3.00 and surcharge 0 each row receives 27.00.
            valorTotal	= valorTotal.add(valorUnitario).subtract(objExame.getValorDesconto()).
                add(objExame.getValorAcrescimo());
            valorTotal = valorTotal.setScale(casasDecimais, arredondamentoPreco);

            // Row i exists for the i-th copy. Example: exam A with quantity 2 and exam B with
            // quantity 1 give row 0 with A and B and row 1 with A only; which exam creates row 0
            // depends on the HashMap iteration order, but the sums are the same.
            for (int i=0;i<qtdeExame;i++) {
                if (modelo.getRowCount() < (i+1)) {
                    ArrayListExames<ExameMatColetaVO> listaAux = new ArrayListExames<>();
                    listaAux.add(exame);
                    // A new row starts with no code, the patient's name or else the requester, the
                    // convênio's fantasy name, and the same 2-place value as both total and saldo.
                    modelo.addLine(new Object [] {null, (bean.getPaciente() != null ? bean.getPaciente().getNome() : bean.getSolicitante()),
                        convenio.getFantasia(), Funcoes.formataDecimal(valorTotal.setScale(2, arredondamentoPreco).doubleValue()),
                        Funcoes.formataDecimal(valorTotal.setScale(2, arredondamentoPreco).doubleValue()),
                        listaAux});
                }
                else {
                    // Existing row: the exam is appended and the total is increased; the saldo is
                    // overwritten with the new total, so both columns stay equal while the table
                    // is being filled.
                    ArrayListExames<ExameMatColetaVO> listaAux = (ArrayListExames<ExameMatColetaVO>) modelo.getValueAt(i, COLUNA_EXAMES);
                    listaAux.add(exame);
                    String valorAux = (String) modelo.getValueAt(i, COLUNA_TOTAL_REQUISICAO);
                    Double novoValor = new BigDecimal(Funcoes.limpaDecimal(valorAux)).add(valorTotal).setScale(2, arredondamentoPreco).doubleValue();
                    modelo.setValueAt(Funcoes.formataDecimal(novoValor.doubleValue()), i, COLUNA_TOTAL_REQUISICAO);
                    modelo.setValueAt(Funcoes.formataDecimal(novoValor.doubleValue()), i, COLUNA_SALDO);
                }
            }
        }

        // Preencheu os totais
        BigDecimal totalRequisicoes = BigDecimal.ZERO;
        BigDecimal totalSaldo       = BigDecimal.ZERO;
        for (int i=0;i<modelo.getRowCount();i++) {
            totalRequisicoes = totalRequisicoes.add(new BigDecimal(Funcoes.limpaDecimal((String) modelo.getValueAt(i, COLUNA_TOTAL_REQUISICAO))));
            totalSaldo = totalSaldo.add(new BigDecimal(Funcoes.limpaDecimal((String) modelo.getValueAt(i, COLUNA_TOTAL_REQUISICAO))));
        }

        labelValorTotal.setText(Funcoes.formataDecimal(totalRequisicoes.doubleValue()));
        labelValorSaldo.setText(Funcoes.formataDecimal(totalSaldo.doubleValue()));

        // Red is only set here, never cleared; a zero saldo keeps the default colour.
        if (totalSaldo.doubleValue() > 0) labelValorSaldo.setForeground(Color.RED);
        // Seleciona a primeira requisição
        table.getSelectionModel().setSelectionInterval(0, 0);
    }

    /**
     * With no created rows it reports that nothing was created and returns true; with all rows
     * created it returns true after linking them when there are several; a mix returns false with
     * a warning. Example: 3 rows with 1 created returns false. An empty table counts as none
     * created.
     */
    @Override
    protected boolean acaoOk() {
        // Se só parte das requisições foi criada, não deixa concluir.
        int contadorNaoCriadas = 0;
        for (int i=0;i<modelo.getRowCount();i++) {
            if (modelo.getValueAt(i, COLUNA_REQUISICAO) == null) contadorNaoCriadas++;
        }

        if (contadorNaoCriadas == modelo.getRowCount()) {
            Funcoes.mensagem(this, "Nenhuma requisição foi criada.", Funcoes.MENSAGEM_INFORMACAO);
            return true;
        }
        else if (contadorNaoCriadas == 0) {
            if (modelo.getRowCount() > 1) gerarMultiguias();
            return true;
        }
        else {
            Funcoes.mensagem(this, "Algumas requisições não foram criadas.\nCrie todas as requisições antes de concluir.", Funcoes.MENSAGEM_AVISO);
            return false;
        }
    }

    /**
     * The parent is the lowest requisition code. Example: codes 105, 103 and 107 give parent 103
     * and two inserts, (filial, 103, 105) and (filial, 103, 107). Every code must parse as an int;
     * a NumberFormatException is not caught by the SQLException handler.
     */
    private void gerarMultiguias() {
        Integer requisicaoPai = 0;
        ArrayList<Integer> listaFilhas = new ArrayList<Integer>();
        // Monta os códigos das requisições
        for (int i=0;i<modelo.getRowCount(); i++) {
            Integer req = Integer.parseInt((String) modelo.getValueAt(i, COLUNA_REQUISICAO));
            listaFilhas.add(req);

            // Pega a requisição pai
            if (requisicaoPai.intValue() == 0)
                requisicaoPai = req;

            if (req.intValue() < requisicaoPai.intValue())
                requisicaoPai = req;
        }

        // One Statement serves all inserts and is closed, with the SQL archived, only after the
        // loop; an SQLException shows a message and skips the remaining inserts.
        Statement st = Conexao.getStatement();
        // Insere as multiguias
        try {
            for (Integer reqFilha: listaFilhas) {
                if (!reqFilha.equals(requisicaoPai)) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("insert into requisicaorequisicao (fil_codigo, req_codigo, req_kodigo) values (");
                    buf.append(Variaveis.filialPadrao).append(",");
                    buf.append(String.valueOf(requisicaoPai)).append(",");
                    buf.append(reqFilha).append(")");

                    // Executa a query
                    Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
                }
            }

            st.close();
            Conexao.arquivaSQL();
        }
        catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, "Não foi possível inserir multiguias.\n"+ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Opens the creation dialog preloaded with the budget's convênio, payment, patient, discounts,
     * responsible party, requisition bean and the row's exams, then stores the created code and
     * values back in the row.
     */
    private void geraRequisicao(int linha) {
        CriarRequisicao_ criarRequisicao = new CriarRequisicao_(Laboratorio.getInstancia());
        criarRequisicao.requisicao.setConvenioOrcamento(String.valueOf(convenio.getCodigo()));
        criarRequisicao.requisicao.setFormaPagamento(bean.getFormaPagamento());
        criarRequisicao.requisicao.setCodigoOrcamento(bean.getCodigo());
        criarRequisicao.requisicao.setPacienteOrcamento((bean.getPaciente() != null ?
                                                            bean.getPaciente().getCodigo().toString() : null));
        criarRequisicao.requisicao.setDescontoOrcamento((bean.getValorDesconto() != null ?
                                                            bean.getValorDesconto().toString() : "0"));
        criarRequisicao.requisicao.setAcrescimoOrcamento((bean.getValorAcrescimo() != null ?
                                                            bean.getValorAcrescimo().toString() : "0"));
        // Unlike discount and surcharge values, both percentages are converted with no null check,
        // so the budget must carry them.
        criarRequisicao.requisicao.setPercentualAcrescimoOrcamento(bean.getPercentualAcrescimo().toString());
        criarRequisicao.requisicao.setPercentualDescontoOrcamento(bean.getPercentualDesconto().toString());
        criarRequisicao.requisicao.setGerarGuiaOrcamento(false);
        criarRequisicao.requisicao.utilizarSenha(senhaGerada);
        // Must run before the requisition bean is handed over below, since it reloads
        // requisicaoBean from reqPai and copies that requisition's food data into it.
        preencherDadosBeanRequisicaoAlimentos();

        if (entidadeBean != null) criarRequisicao.requisicao.setResponsavelOrcamento(entidadeBean);
        if (requisicaoBean != null) criarRequisicao.requisicao.setRequisicaoBeanOrcamento(requisicaoBean);

        ArrayListExames<ExameMatColetaVO> lista = (ArrayListExames<ExameMatColetaVO>) modelo.getValueAt(linha, COLUNA_EXAMES);
        BigDecimal desconto = BigDecimal.ZERO;
        BigDecimal acrescimo = BigDecimal.ZERO;
        for (int i=0;i<lista.size();i++) {
            ExameMatColetaVO exame = lista.get(i);
            ObjetoTotalExame objExame = listaValoresExame.get(exame);

            // The condition depends only on the convênio, so either every exam gets its own budget
            // discount and surcharge, or all exams get zero.
            if (convenio.getPercentualBalcao() == 0 || convenio.getPercentualBalcao() == 100) {
                desconto = objExame.getValorDesconto();
                acrescimo = objExame.getValorAcrescimo();
            }

            // A failure on one exam shows a message and the loop goes on with the remaining exams.
            try {
                criarRequisicao.requisicao.adicionaExameOrcamento(exame.getExame().getCodigo(), exame.getExame().getDescricao(),
                    ExameUtil.getDadosMaterial(Variaveis.filialPadrao, exame.getMaterial().getCodigo().intValue()) ,
                    exame.getMetodologia(), desconto, acrescimo);
            }
            catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, "Não foi possível criar a requisição.\n"+ex.getMessage(), ex.getStackTrace());
            }
        }

        // Results are read once setVisible returns; a code of -1 means no requisition was created
        // and the row is left empty.
        criarRequisicao.setVisible(true);

        if (criarRequisicao.requisicao.getCodigoRequisicaoOrcamento() > -1) {
            // Later creations load their food data from this requisition.
            reqPai = criarRequisicao.requisicao.getCodigoRequisicaoOrcamento();
        }

        if (criarRequisicao.requisicao.getCodigoRequisicaoOrcamento() > -1) {
            String requisicaoNova = String.valueOf(criarRequisicao.requisicao.getCodigoRequisicaoOrcamento());

            codigoResponsavel = criarRequisicao.requisicao.getResponsavelOrcamento();
            atualizaBean(requisicaoNova);

            if (!Funcoes.textoVazio(requisicaoNova)) {
                Double valor = criarRequisicao.requisicao.getValorTotalOrcamento().doubleValue();
                Double saldo = criarRequisicao.requisicao.getSaldoOrcamento().doubleValue();
                modelo.setValueAt(requisicaoNova, linha, COLUNA_REQUISICAO);
                modelo.setValueAt(Funcoes.formataDecimal(valor.doubleValue()), linha, COLUNA_TOTAL_REQUISICAO);
                modelo.setValueAt(Funcoes.formataDecimal(saldo.doubleValue()), linha, COLUNA_SALDO);
                ArrayList<ExameMatColetaVO> listaExames   = criarRequisicao.requisicao.getListaExames();
                ArrayListExames<ExameMatColetaVO> listaAux = new ArrayListExames();
                if (listaExames != null) {
                    for(ExameMatColetaVO exame: listaExames) {
                        listaAux.add(exame);
                    }
                }
                modelo.setValueAt(listaAux, linha, COLUNA_EXAMES);

                // The row now has a code, so the button switches to Editar.
                controlaBotaoNovo();
            }
        }
    }

    /**
     * Reloads requisicaoBean for reqPai and, when it is positive and a bean was loaded, copies the
     * first matching food row into it. Returns a new PanelAlimentos when that path is taken,
     * otherwise null; errors only show a message.
     */
    private PanelAlimentos preencherDadosBeanRequisicaoAlimentos() {
        PanelAlimentos panel = null;

        atualizaBean(String.valueOf(reqPai));
        if( reqPai > 0 && requisicaoBean != null ) {
            try {
                panel = new PanelAlimentos();
                ResultSet dadosAlimentos = buscaDadosAlimentos(Integer.parseInt(Variaveis.filialPadrao), reqPai);
                if( dadosAlimentos.next() ) {
                    preencher(requisicaoBean, dadosAlimentos);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }

        return panel;
    }

    /**
     * Copies the food columns read by alias from buscaDadosAlimentos into the bean. Embalagem and
     * unit of measure are set only when found, and the country only when its code is not null; the
     * other fields are copied as read, nulls included.
     */
    private void preencher(RequisicaoBean bean, ResultSet dadosAlimentos) throws Exception {
        String codigoFilial = Variaveis.filialPadrao;
        String codigoPais = dadosAlimentos.getString("pais");

        EmbalagemRecebidaVO embalagem = (EmbalagemRecebidaVO) embalagemRecebidaService.getVO(codigoFilial,dadosAlimentos.getString("embalagemRecebida"));

        if( embalagem != null ) {
            bean.setEmbalagem(embalagem);
        }

        bean.setDescricaoProduto(dadosAlimentos.getString("descricaoProduto"));
        bean.setNumeroRegistroProduto(dadosAlimentos.getString("numeroRegistroProduto"));
        bean.setDataValidadeProduto(dadosAlimentos.getString("dataValidade"));
        bean.setLacreProduto(dadosAlimentos.getString("lacreProduto"));
        bean.setTemperaturaRecebimentoProduto(dadosAlimentos.getString("temperaturaRecebimento"));
        bean.setCondicoesAmbientaisProduto(dadosAlimentos.getString("condicoesAmbProduto"));
        bean.setPartidaProduto(dadosAlimentos.getString("partidaProduto"));
        bean.setNumeroSolicitacaoProduto(dadosAlimentos.getString("nrSolicitacaoProduto"));
        bean.setDocumentoReferenciaProduto(dadosAlimentos.getString("doctorReferenciaProduto"));
        bean.setNumeroLoteProduto(dadosAlimentos.getString("numeroLoteProduto"));
        bean.setDataFabricacao(dadosAlimentos.getString("dataFabricacao"));
        bean.setTemperaturaColetaProduto(dadosAlimentos.getString("temperaturaColetaProduto"));
        bean.setMarcaProduto(dadosAlimentos.getString("marcaProduto"));
        bean.setLacreProdutoContra(dadosAlimentos.getString("lacreProdutoContra"));
        bean.setCaracteristicasSanitariasProduto(dadosAlimentos.getString("sanitariasProduto"));
        bean.setProcedimentoColetaProduto(dadosAlimentos.getString("procedimentoColetaProduto"));
        bean.setLocalColetaProduto(dadosAlimentos.getString("localColetaProduto"));
        bean.setTipoRecebimentoProduto(dadosAlimentos.getString("tipoRecebimentoproduto"));
        bean.setLacreProdutoContraEmpresa(dadosAlimentos.getString("lacreProdutoContraEmpresa"));
        bean.setNumeroCertificado(dadosAlimentos.getString("numeroCertificado"));

        UnidadeMedidaVO unidadeMedida = buscaUnidadeMedidaVO(codigoFilial, dadosAlimentos.getString("unidadeMedida"));
        if( unidadeMedida != null ) {
            bean.setUnidadeMedida(unidadeMedida);
        }

        if( codigoPais != null ) {
            PaisVO pais = buscaPaisVO(codigoFilial, codigoPais);
            bean.setPais(pais);
        }

        bean.setTermoColetaAmostra(dadosAlimentos.getString("termoColetaAmostra"));
        bean.setFornecedor(dadosAlimentos.getString("fornecedorProduto"));
        // Read as a SQL date, unlike the other date fields, which are passed on as Strings.
        bean.setCertificadoOrigem(dadosAlimentos.getDate ("certificadoOrigem"));
        bean.setCategoria(dadosAlimentos.getInt("cplCodigo"));
        bean.setCodigoProduto(dadosAlimentos.getInt("palCodigo"));
    }

    /**
     * A failed lookup shows a message and returns null, so preencher leaves the unit unset.
     */
    private UnidadeMedidaVO buscaUnidadeMedidaVO(String filial, String codigo) {
        UnidadeMedidaVO unidadeMedida = null;

        try {
            unidadeMedida = (UnidadeMedidaVO) unidadeMedidaService.get(filial, codigo).toVO();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

        return unidadeMedida;
    }

    /**
     * A failed lookup shows a message and returns null, and preencher then sets a null country.
     */
    private PaisVO buscaPaisVO(String filial, String codigo) {
        PaisVO pais = null;
        try {
            pais = (PaisVO) paisService.getVO(filial, codigo);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

        return pais;
    }

    /**
     * Selects the food-sample columns of one requisition by branch and code; the aliases are the
     * names read in preencher. On failure a message is shown and null is returned, which then
     * makes next() throw in the caller, whose catch shows that error too.
     */
    private ResultSet buscaDadosAlimentos(int filial, int requisicao) {
        ResultSet rs = null;
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT \treq_descricaoproduto \t\t\t\t\t\tas descricaoProduto, \t\t\t  req_datafabricacao \t\t\t\t\t\tas dataFabricacao, ");
        sql.append("\t\t\t\treq_numeroregistroproduto\t\t\t\tas numeroRegistroProduto,\t  req_temperaturacoletaproduto\t\tas temperaturaColetaProduto,");
        sql.append("\t\t\t\treq_datavalidade\t\t \t\t\t\t\t\tas dataValidade,\t\t\t\t\t  req_marcaproduto \t\t\t\t\t\t\tas marcaProduto, ");
        sql.append("\t\t\t\treq_lacreproduto\t\t\t\t\t\t\t\tas lacreProduto, \t\t\t\t\t  req_lacreprodutocontra\t\t\t\tas lacreProdutoContra,");
        sql.append("\t\t\t\treq_temperaturarecebimento\t\t\tas temperaturaRecebimento,  req_sanitariasproduto\t\t\t\t\tas sanitariasProduto, ");
        sql.append("\t\t\t\treq_condicoesambproduto\t\t\t\t\tas condicoesAmbProduto,\t\t  req_procedimentocoletaproduto as procedimentoColetaProduto,");
        sql.append("\t\t\t\treq_partidaproduto\t\t\t\t\t\t\tas partidaProduto, \t\t\t\t  req_localcoletaproduto \t\t\t\tas localColetaProduto, ");
        sql.append("\t\t\t\treq_nrsolicitacaoproduto\t\t\t\tas nrSolicitacaoProduto, \t  req_fornecedorproduto\t\t\t\t\tas fornecedorProduto, ");
        sql.append(" \t\t\t\treq_doctoreferenciaproduto  \t\tas doctorReferenciaProduto, req_tiporecebimentoproduto\t\tas tipoRecebimentoproduto,");
        sql.append("\t\t\t\tcpl_codigo\t\t\t\t\t\t\t\t\t\t\tas cplCodigo,\t\t\t\t\t\t\t\tpal_codigo\t\t\t\t\t\t\t\t\t\tas palCodigo,");
        sql.append("\t\t\t\treq_numeroloteproduto\t\t\t\t\t\tas numeroLoteProduto, \t\t\treq_lacreprodutocontraempresa as lacreProdutoContraEmpresa, ");
        sql.append("\t\t\t\tpai_codigo\t\t\t\t\t\t\t\t\t\t\tas pais,\t\t\t\t\t\t\t\t\t\treq_tcaalimentos\t\t\t\t\t\t\tas termoColetaAmostra, ");
        sql.append("\t\t\t\treq_fornecedorproduto\t\t\t\t\t\tas fornecedorProduto,\t\t\t\treq_datacertificadoalimentos  as certificadoOrigem, ");
        sql.append("\t\t\t\treq_numerocertificadoalimentos\tas numeroCertificado,\t\t\t\tunm_codigo\t\t\t\t\t\t\t\t\t\tas unidadeMedida, ");
        sql.append("\t\t\t\temb_codigo\t\t\t\t\t\t\t\t\t\t\tas embalagemRecebida ");
        sql.append("FROM requisicao ");
        sql.append("WHERE fil_codigo = "+filial);
        sql.append(" AND req_codigo = "+requisicao);

        try {
            Statement st = Conexao.getStatement();
            rs = Conexao.executeQuery(st, sql);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

        return rs;
    }

    /**
     * Shown in the Exames column through toString, which joins the exams with commas through
     * Funcoes.intervaloComVirgulas.
     */
    class ArrayListExames<ExameMatColetaVO> extends ArrayList<ExameMatColetaVO> {
        @Override
        public String toString() {
            return Funcoes.intervaloComVirgulas(this);
        }
    }

    /**
     * Paints the whole Saldo column red on rows whose saldo is above zero; every other cell uses
     * the default colour.
     */
    class RequisicaoRender extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The view row is used directly as the model row, and the formatted saldo text is
            // cleaned with limpaDecimal before it is parsed.
            String valorSaldo = (String) modelo.getValueAt(row, 4);
            Double valorAux = new BigDecimal(Funcoes.limpaDecimal(valorSaldo)).doubleValue();

            if (valorAux > 0) {
                if (column == 4) {
                    setForeground(Color.RED);
                }
                else {
                    setForeground(null);
                }
            }
            else {
                setForeground(null);
            }
            return this;
        }
    }
}
