package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoLogBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.service.recepcao.OrcamentoLogService;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class Orcamento extends FrmPadrao implements ActionListener {

    /**
     * The trailing space is part of the value and is relied on when building messages.
     */
    private final String TRATAMENTO_PESSOA = Variaveis.tipoFilialPadrao.equals("V") ? "Proprietário " : Variaveis.tipoFilialPadrao.equals("A") ? "Cliente " : "Paciente ";
    /**
     * The value is static and evaluated once when the class loads.
     */
    public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;

    private int COLUNA_METODOLOGIA = 5;

    private TTextField textCodigoExame = new TTextField(5);
    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[] {
            "#", "Código", "Exame", "Material", "Metodologia" }) : new ModeloGridTable(new String[] {
            "#", "Código", "Exame", "Material" });

    private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);

    private JPanel panelDadosPaciente = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(DADOS_PACIENTE_CLIENTE_PROPRIETARIO));



    private TTextField textCodigoPaciente = new TTextField(10, 1);
    private TTextField textSolicitante = new TTextField(100);
    private TTextField textEmail = new TTextField(100);

    private JLabel labelOrcamentoAprovado = new JLabel();
    private TTextField textValidade = new TTextField(20, 4);

    private String senhaGerada;

    private TTextField textFormaPagamento = new TTextField(5, 1);

    private JLabel labelDescFormaPagamento = new JLabel("");

    private JPanel panelAprovadoPor = new JPanel();



    private int status = 1;
    private boolean isUtilizado = false; // Indica se o orçamento salvo já foi utilizado.

    private OrcamentoBean orcamentoSalvo = null;
    private OrcamentoBean orcamentoOriginal = null;

    private DadosConvenios[] colunasConvenios = null;


    private boolean orcamentoAprovadoAux = false;

    private MedicoVO medicoVO = null;



    private void orcamentoAprovado(OrcamentoBean orcamentoBean) {

        // The approval notice appears only when both the date and the user are present. Nothing
        // here hides it again.
        if (orcamentoBean.getDataHoraAprovacao() != null && orcamentoBean.getUsuarioAprovacao() != null) {
            this.labelOrcamentoAprovado.setForeground(Color.RED);
            this.labelOrcamentoAprovado.setText("Orçamento aprovado em " + Funcoes.formataData("dd/MM/yyyy HH:mm:ss", orcamentoBean.getDataHoraAprovacao()) + " pelo usuário " + orcamentoBean.getUsuarioAprovacao());

            if (orcamentoBean.getAprovadorPor() == null) {
                // This assumes the panel has at least a second child, which is hidden when no
                // approver is set.
                panelAprovadoPor.getComponents()[ 1 ].setVisible(false);

            }

            panelAprovadoPor.setVisible(true);
        }
    }



    private boolean salvar(boolean converterParaUpdate, boolean mostrarMensagem, boolean limparDados, boolean aprovar, boolean criarRequisicao) throws Exception {

        if (!validaCampos(mostrarMensagem)) {
            return false;
        }

        // When no bean is returned nothing is written, but the status handling below still runs
        // and true is returned.
        OrcamentoBean bean = ( OrcamentoBean ) getBeanPreenchido(aprovar);
        if (bean != null) {

            // The doctor fields are cleared first so a removed doctor does not leave values in the
            // bean.
            bean.setMedicoConselho(null);
            bean.setMedicoCRM(null);
            bean.setMedicoUF(null);
            if (!Funcoes.objectIsNull(medicoVO)) {
                bean.setMedicoConselho(medicoVO.getConselho());
                bean.setMedicoCRM(medicoVO.getCrm());
                bean.setMedicoUF(medicoVO.getUf());
            }

            try {

                OrcamentoService serviceOrcamento = new OrcamentoService();
                // The second argument is 1 only when status is 3, the same state that makes the
                // log operation "U" below.
                serviceOrcamento.gravaAutoCopiaSemCommit(bean, ( (status == 3) ? 1 : 0 ), Variaveis.filialPadrao, null);

                // gera log operação
                if (orcamentoOriginal != null && !orcamentoOriginal.equals(bean)) {
                    geraLog(bean, ( (status == 3) ? "U" : "I" ));
                    orcamentoOriginal = bean;

                } else if (orcamentoOriginal == null) {
                    orcamentoOriginal = bean;

                }

                // This runs only after both the budget write and its log insert, so the two land
                // in one step. Any exception from either goes to the catch, which calls anulaSQL
                // instead.
                Conexao.arquivaSQL();

                if (status == 2) {
                    Funcoes.mensagem(this, "Orçamento salvo com o código " + String.valueOf(bean.getCodigo()) + ".", 2);

                }

                // The password is dropped only on a plain save. When saving for a requisition it
                // is kept so the requisition can reuse it.
                if ( !criarRequisicao && !Funcoes.textoVazio(senhaGerada)) {
                    this.removeSenha();
                    senhaGerada = null;

                }

                orcamentoSalvo = bean;
                labelCodigo.setText(String.valueOf(bean.getCodigo()));

                this.orcamentoAprovado(bean);


            } catch (Exception e) {

                try {
                    Conexao.anulaSQL();

                } catch (SQLException e1) {
                    // falha no rollback é ignorada; o erro original é exibido abaixo
                }

                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 597");
                return false;
            }
        }

        // Converting to update sets status 3, so later saves pass 1 to the service and log as "U".
        if ( !converterParaUpdate) {
            if (limparDados) {
                this.limpaCampos();
                setStatus(1);

            }

        } else {
            setStatus(3);
            textCodigoExame.grabFocus();

        }

        habilitarPopupAcrescimoDesconto();
        return true;
    }



    /**
     * With mostrarMensagem false every check is skipped and true is returned.
     */
    private boolean validaCampos(boolean mostrarMensagem) {
        if (mostrarMensagem) {

            if (modelo.getRowCount() <= 0) {
                Funcoes.mensagem(this, "Não há exames no orçamento", 2);
                return false;
            }

            if (Funcoes.textoVazio(textSolicitante.getText()) && buttonSalvar.isVisible()) {
                Funcoes.mensagem(this, ( Variaveis.tipoFilialPadrao.equals("V") ? "Animal" : "Solicitante" ) + " não informado.", 2);

                if ( !panelDadosPaciente.isVisible()) {
                    panelDadosPaciente.setVisible(true);
                }

                ScreenUtil.requisitarFoco(textSolicitante);
                return false;
            }

            // An "@" at the first position or no "@" at all is rejected. For example, "@x" fails
            // and "a@" passes.
            if ( !Funcoes.textoVazio(textEmail.getText()) && textEmail.getText().indexOf("@") <= 0 && buttonSalvar.isVisible()) {
                Funcoes.mensagem(this, "Campo e-mail inválido", 2);

                if ( !panelDadosPaciente.isVisible()) {
                    panelDadosPaciente.setVisible(true);
                }

                ScreenUtil.requisitarFoco(textEmail);
                return false;
            }

            if ( !Funcoes.textoVazio(textValidade.getText()) && !Funcoes.verificaData(textValidade.getText())) {
                Funcoes.mensagem(this, "Campo Validade incorreto", 2);
                ScreenUtil.requisitarFoco(textValidade);
                return false;
            }

            if ( !Funcoes.textoVazio(textValidade.getText()) && Funcoes.verificaData(textValidade.getText())) {
                // A validity date earlier than today is accepted only for users with access
                // 200100105L. Unparseable dates were already rejected above.
                if (Funcoes.comparaData(textValidade.getText(), Funcoes.formataData(new Date())) < 0 && !Acesso.getAcesso(200100105L)) {
                    Funcoes.mensagem(this, "A data de validade não pode ser anterior ao dia atual", 2);
                    ScreenUtil.requisitarFoco(textValidade);
                    return false;
                }
            }


            // A pending dialog flag blocks saving without any message.
            if (this.getFlagDialog()) {
                return false;

            }
        }

        return true;
    }



    private void geraLog(OrcamentoBean orcamento, String tipoOperacao) throws Exception {
        if (orcamento != null && tipoOperacao != null) {

            FilialVO filial = new FilialVO();
            // filialPadrao must be numeric. A NumberFormatException here reaches salvar's catch
            // and rolls the save back.
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

            UsuarioVO usuario = new UsuarioVO();
            usuario.setFilial(filial);
            usuario.setCodigo(Variaveis.login);

            OrcamentoLogBean log = new OrcamentoLogBean();
            log.setFilial(orcamento.getFilial());
            log.setOrcamento((OrcamentoVO) orcamento.toVO());
            log.setDataHora(new Date());
            log.setOperacao(tipoOperacao);
            log.setUsuario(usuario);
            log.setXml(orcamento.serializar());

            OrcamentoLogService service = new OrcamentoLogService();
            service.insert(log, null, Variaveis.filialPadrao, null);

        }
    }



    private void criarRequisicao() {

        if ( !validaCampos(true)) {
            return;

        }

        // Column of the plan whose prices are used. It defaults to the second plan column (fixed +
        // 1), becomes the first (fixed) when there is a single plan, and becomes fixed + chosen
        // index when picked. For example, 5 fixed columns and index 2 give column 7.
        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;
        boolean ok = true;

        if (modelo.getColumnCount() > QTDE_COLUNAS_FIXAS) {
            if (colunasConvenios.length > 1) {

                NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) this.getTopLevelAncestor(), "Selecionando convênio");
                ec.setConvenios(colunasConvenios);
                ec.setTipo(1);
                ec.setVisible(true);
                ok = ec.getOK();
                if (ok) {
                    if (ec.getPosicaoSelecionada() > -1) {
                        posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
                    }
                }

            } else if (colunasConvenios.length == 1) {
                posicaoConvenio = QTDE_COLUNAS_FIXAS;
            }
        }

        int materialSelecionado = -1;
        int qtdeExames = 0;

        if (Variaveis.tipoFilialPadrao.equals("A")) {
            HashMap<Integer, MaterialColetaVO> materiais = new HashMap<Integer, MaterialColetaVO>();

            for (int i = 0; i < modelo.getRowCount(); i++) {
                // The exam VO sits at index getColumnCount(), one past the visible columns. The
                // instanceof check skips rows without one, including null cells.
                if ((modelo.getValueAt(i, modelo.getColumnCount())) instanceof ExameMatColetaVO) {
                    ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());

                    if (exame != null && !materiais.containsKey(exame.getMaterial().getCodigo())) {
                        materiais.put(exame.getMaterial().getCodigo(), exame.getMaterial());
                    }

                    // Column 4 is read as the quantity. A non-numeric value throws here.
                    int qt = Integer.parseInt(modelo.getValueAt(i, 4).toString());
                    qtdeExames += qt;

                }
            }

            // The material picker appears only when exams span more than one material. Cancelling
            // it aborts the whole creation, while a null picker leaves no material selected.
            if (materiais.size() > 1) {

                SelecionarMaterialAlimentos sel = SelecionarMaterialAlimentos.novaInstancia(this.getTopLevelAncestor());
                if (sel != null) {

                    for (Integer i : materiais.keySet()) {
                        sel.adicionaMaterial(materiais.get(i));
                    }

                    sel.setVisible(true);
                    if ( !( ok = sel.getOK() )) {
                        return;
                    }

                    materialSelecionado = sel.getMaterialSelecionado();
                }
            }
        }

        if ( !verificarCadastro(textCodigoPaciente)) {
            return;
        }

        // Several requisitions are built through JanelaRequisicoesOrcamento when the filial is
        // type "A" and the summed quantity exceeds 1, or when a material was picked. Otherwise a
        // single CriarRequisicao_ is opened.
        if ( ( (Variaveis.tipoFilialPadrao.equals("A") && qtdeExames > 1) ) || materialSelecionado > -1) {

            try {

                // The budget is saved as an update first so it has a code before the requisition
                // is created. This is skipped once it is approved.
                if ( !orcamentoAprovadoAux) {
                    this.salvar(true, true, false, false, true);

                }

                // Converts the grid column back to a plan index: 0 for a single plan, 1 by
                // default, or the index chosen in the dialog.
                DadosConvenios dados = colunasConvenios[ posicaoConvenio - QTDE_COLUNAS_FIXAS ];

                HashMap<ExameMatColetaVO, Integer> listaExames = new HashMap<ExameMatColetaVO, Integer>();
                HashMap<ExameMatColetaVO, ObjetoTotalExame> listaValoresExame = new HashMap<ExameMatColetaVO, ObjetoTotalExame>();


                int posTotal = this.pesquisaPosicaoLinha("Total");
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    // Only rows above the "Total" line are exams. If "Total" is not found, no row
                    // is taken.
                    if (i < posTotal) {

                        MaterialColetaVO materialVO = (MaterialColetaVO) modelo.getValueAt(i, 3);

                        // Values are gathered for every exam row, even those the material filter
                        // below leaves out of listaExames. A cell that is not an ObjetoTotalExame
                        // becomes new ObjetoTotalExame(null).
                        listaValoresExame.put(( ( ExameMatColetaVO ) modelo.getValueAt(i, modelo.getColumnCount()) ), ( ( modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame ) ? (ObjetoTotalExame) modelo.getValueAt(i, posicaoConvenio) : new ObjetoTotalExame(null) ));

                        if (materialSelecionado > -1 && materialVO != null && materialVO.getCodigo().intValue() != materialSelecionado) {
                            continue;
                        }

                        // Exams are keyed by their VO, so equal keys keep only the last quantity.
                        listaExames.put(( ( ExameMatColetaVO ) modelo.getValueAt(i, modelo.getColumnCount()) ), Integer.parseInt(modelo.getValueAt(i, 4).toString()));
                    }
                }


                OrcamentoBean bean = null;
                try {

                    // On failure the error is shown and the window still opens with a null bean.
                    bean = ( OrcamentoBean ) getBeanPreenchido(false);

                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());

                }


                JanelaRequisicoesOrcamento janelaRequisicoes = JanelaRequisicoesOrcamento.novaInstancia(this.getTopLevelAncestor());

                janelaRequisicoes.setConvenioSelecionado(dados);
                janelaRequisicoes.setMaterialSelecionado(materialSelecionado);
                janelaRequisicoes.setOrcamentoBean(bean);
                janelaRequisicoes.setListaValoresExame(listaValoresExame);
                janelaRequisicoes.setListaExames(listaExames);
                janelaRequisicoes.setSenhaGerada(Variaveis.retornoAtendimentoPainelSenhas);

                janelaRequisicoes.setVisible(true);

                this.controlaCampos(false);


            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados na criação das requisições.\n" + e.getMessage(), e.getStackTrace());
            }

        } else {

            try {

                // ok is false only when the plan dialog was cancelled. Then nothing is saved or
                // opened.
                if (ok) {

                    if ( !orcamentoAprovadoAux) {
                        this.salvar(true, true, false, false, true);

                    }

                    CriarRequisicao_ criarRequisicao = new CriarRequisicao_((Frame) this.getTopLevelAncestor());

                    DadosConvenios dados = colunasConvenios[ posicaoConvenio - QTDE_COLUNAS_FIXAS ];
                    criarRequisicao.requisicao.setConvenioOrcamento(String.valueOf(dados.getCodigo()));

                    // A password generated for this budget is handed over to the requisition and
                    // its button is disabled.
                    if ( !Funcoes.textoVazio(senhaGerada)) {
                        criarRequisicao.requisicao.utilizarSenha(Variaveis.retornoAtendimentoPainelSenhas);
                        criarRequisicao.requisicao.desabilitaButtonSenha();
                    }

                    FormaPagamentoVO formaPagamentoVO = null;
                    // The payment method is passed only when its code is numeric. The description
                    // is taken from the label as shown.
                    if ( !Funcoes.textoVazio(textFormaPagamento.getText()) && Funcoes.isNumeric(textFormaPagamento.getText())) {

                        FilialVO filialVO = new FilialVO();
                        filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                        formaPagamentoVO = new FormaPagamentoVO();
                        formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                        formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());
                        formaPagamentoVO.setFilial(filialVO);
                        criarRequisicao.requisicao.setFormaPagamento(formaPagamentoVO);

                    }

                    if (Funcoes.isNumeric(labelCodigo.getText())) {
                        criarRequisicao.requisicao.setCodigoOrcamento(Integer.parseInt(labelCodigo.getText()));
                    }

                    if (Funcoes.isNumeric(textCodigoPaciente.getText())) {
                        criarRequisicao.requisicao.setPacienteOrcamento(textCodigoPaciente.getText());
                    }

                    if (!Funcoes.objectIsNull(medicoVO)) {
                        criarRequisicao.requisicao.setMedico(medicoVO);
                    }



                    OrcamentoBean bean = null;
                    try {

                        bean = ( OrcamentoBean ) getBeanPreenchido(false);

                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());

                    }

                    if (bean != null && bean.getTaxas() != null && !bean.getTaxas().isEmpty()) {
                        for (OrcamentoTaxaBean o : bean.getTaxas()) {
                            criarRequisicao.requisicao.adicionaTaxaOrcamento(o);
                        }
                    }

                    int posDesconto = this.pesquisaPosicaoLinha("Desconto");
                    if (posDesconto > -1) {
                        if (Funcoes.isNumeric(modelo.getValueAt(posDesconto, posicaoConvenio).toString())) {
                            criarRequisicao.requisicao.setDescontoOrcamento(modelo.getValueAt(posDesconto, posicaoConvenio).toString());
                        }
                    }

                    int posAcrescimo = this.pesquisaPosicaoLinha("Acréscimo");
                    if (posAcrescimo > -1) {
                        if (Funcoes.isNumeric(modelo.getValueAt(posAcrescimo, posicaoConvenio).toString())) {
                            criarRequisicao.requisicao.setAcrescimoOrcamento(modelo.getValueAt(posAcrescimo, posicaoConvenio).toString());
                        }
                    }

                    int posTotal = this.pesquisaPosicaoLinha("Total");
                    BigDecimal desconto = BigDecimal.ZERO;
                    BigDecimal acrescimo = BigDecimal.ZERO;

                    // Summary rows start at "Total", so the loop stops there.
                    for (int i = 0; i < modelo.getRowCount(); i++) {
                        if (i == posTotal) {
                            break;
                        }

                        if (Funcoes.isNumeric(modelo.getValueAt(i, posicaoConvenio).toString())) {

                            ExameMatColetaVO exame = ( ( ExameMatColetaVO ) modelo.getValueAt(i, modelo.getColumnCount()) );

                            if (materialSelecionado > -1 && exame.getMaterial().getCodigo().intValue() != materialSelecionado) {
                                continue;
                            }

                            int coluna = posicaoConvenio;
                            // Discount and surcharge are read from this row's cell only when the
                            // plan's counter percentage is exactly 0 or 100 and the cell holds an
                            // ObjetoTotalExame. Both start at zero before the loop.
                            if ( (dados.getPercentualBalcao() == 0 || dados.getPercentualBalcao() == 100) && modelo.getValueAt(i, coluna) instanceof ObjetoTotalExame) {
                                desconto = ( (ObjetoTotalExame) modelo.getValueAt(i, coluna ) ).getValorDesconto();
                                acrescimo = ((ObjetoTotalExame) modelo.getValueAt(i, coluna)).getValorAcrescimo();
                            }

                            // With pricing by methodology, the methodology comes from the grid
                            // column. Otherwise it comes from the exam's own record.
                            MetodologiaVO metodologia = ParametrosGerais.getPrecoMetodologia() ? ((MetodologiaVO) modelo.getValueAt(i, COLUNA_METODOLOGIA)) : exame.getMetodologia();
                            criarRequisicao.requisicao.adicionaExameOrcamento(exame.getExame().getCodigo(), exame.getExame().getDescricao(), ExameUtil.getDadosMaterial(Variaveis.filialPadrao, exame.getMaterial().getCodigo().intValue()), metodologia, desconto, acrescimo);

                        }
                    }

                    criarRequisicao.setVisible(true);

                    // A non-empty return means a requisition was created, so the waiting-line
                    // password is consumed here.
                    if ( !Funcoes.textoVazio(criarRequisicao.requisicao.getRetornoParaPesquisa())) {
                        this.removeSenha();
                        senhaGerada = null;
                    }

                    if (orcamentoSalvo != null) {
                        // The saved budget is re-checked for use, since the requisition may have
                        // consumed it.
                        this.isUtilizado = ( new OrcamentoService() ).verificaOrcamentoUtilizado(orcamentoSalvo);

                    }

                    this.controlaCampos(false);

                }

            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Orcamento: 608");
            }
        }
    }



    private boolean verificarCadastro(TTextField textCodigoPaciente) {
        // A filled code passes at once. Otherwise the user must search for or register a person,
        // and closing the dialog (-1) counts as cancel.
        if (Funcoes.textoVazio(textCodigoPaciente)) {

            String pessoa = ( TRATAMENTO_PESSOA.toLowerCase() );

            if (Variaveis.tipoFilialPadrao.equals("V")) {
                pessoa = "animal ";
            }

            Object[] botoes = { "Pesquisar " + pessoa,
                    " Cadastrar " + pessoa, "Cancelar" };
            int selecao = JOptionPane.showOptionDialog(this, "Nenhum " + pessoa + "foi informado.\nSelecione a opção desejada:",
                    "Selecione", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, botoes,
                    botoes[ 0 ]);

            if (selecao == 0) {

                if ( !pesquisaPaciente()) {
                    Funcoes.mensagem(this, "Nenhum " + pessoa + " foi informado.", 2);
                    ScreenUtil.requisitarFoco(textCodigoPaciente);
                    return false;
                }

            } else if (selecao == 1) {

                if (!cadastrarPaciente()) {
                    Funcoes.mensagem(this, "Nenhum " + pessoa + " foi informado.", 2);
                    ScreenUtil.requisitarFoco(textCodigoPaciente);
                    return false;
                }

            } else {

                ScreenUtil.requisitarFoco(textCodigoPaciente);
                return false;

            }
        }

        return true;
    }

}
