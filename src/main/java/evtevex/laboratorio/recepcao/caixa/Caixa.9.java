package evtevex.laboratorio.recepcao.caixa;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.ContaCorrente;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoBoleto;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCartao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCheque;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoChequePreDatado;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoDeposito;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPix;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPromissoria;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoTransferenciaBancaria;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.service.recepcao.RequisicaoLanctoCaixaService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;

public class Caixa extends FrmPadrao {

    private CaixaService service;
    public BigDecimal percentualDesconto = BigDecimal.ZERO;
    private BigDecimal percentualAcrescimo = BigDecimal.ZERO;
    private String codigoFilial = Variaveis.filialPadrao;
    private String nomePaciente = null;
    private String cpfPaciente = null;
    private Integer codPaciente = null;
    private ArrayList<LancamentoBean> listaLancamentos = new ArrayList<LancamentoBean>();
    BandeirasCartoes[] cartoes = FinanceiroUtil.getCartoesCredito();
    public JComboBox comboCaixa;
    public TTextField textNomePagador;
    public TTextFieldCPF textCpfPagador;
    public TTextField textDesconto;
    public TTextField textAcrescimo;
    public TTextField textNomeFuncionario;
    public TTextField textSetorDescFolha;
    public TTextField textAutorizadoDescFolha;
    public DefaultListModel modeloListaAnteriores = new DefaultListModel();

    public boolean gravarValores(String filial, long requisicao, boolean limparValores, boolean arquivar) throws Exception {
        if (codPaciente != null) {

            boolean deveAtualizar = false;

            if (nomePaciente != null && cpfPaciente != null) {

                if (textNomePagador.getText() != null && textCpfPagador.getText() != null
                        && (!nomePaciente.equals(textNomePagador.getText())
                        || (!cpfPaciente.equals(textCpfPagador.getText()))
                        && Funcoes.temNumero(textCpfPagador.getText().trim()))) {

                    boolean mostrarNome = (cpfPaciente == null || Funcoes.textoVazio(cpfPaciente));
                    deveAtualizar = (Funcoes.mensagem(
                            this,
                            "Deseja atualizar os dados do pagador no cadastro do paciente?"
                            + (mostrarNome == true ? "" : "\nPagador atual: \"" + nomePaciente + "\", CPF: \"" + cpfPaciente + "\"."),
                            4, true) == 0);

                }

            } else {

                deveAtualizar = true;

            }

            if (deveAtualizar) {

                CaixaDao dao = new CaixaDao();
                boolean atualizou = dao.atualizaPacientePagador(textNomePagador.getTextDB(), textCpfPagador.getText(), filial, String.valueOf(codPaciente));

                if (atualizou) {

                    nomePaciente = textNomePagador.getText();
                    cpfPaciente = textCpfPagador.getText();

                }

            }

        }

        LancamentoService lancamentoService = new LancamentoService();
        RequisicaoLanctoCaixaService requisicaoLancamentoService = new RequisicaoLanctoCaixaService();
        listaLancamentos.clear();

        for (int i = 0; i < modeloListaAnteriores.getSize(); i++) {

            Pagamento o = (Pagamento) modeloListaAnteriores.get(i);

            if (!o.salvo) {

                FilialVO filialVO = new FilialVO();
                filialVO.setCodigo(Integer.parseInt(filial));

                EstacaoVO estacaoVO = new EstacaoVO();
                estacaoVO.setCodigo(o.codigoEstacao);

                UsuarioVO usuarioVO = new UsuarioVO();
                usuarioVO.setFilial(filialVO);
                usuarioVO.setCodigo(o.usuario);

                String tipoPagamento = o.tipoPagamento;

                ContaCorrente contaAlteracao = new ContaCorrente();
                contaAlteracao.setFilial(filialVO);
                contaAlteracao.setReduzido((o.contaCaixa != null ? o.contaCaixa.getReduzido() : -1));

                LancamentoBean lancamento = new LancamentoBean();
                lancamento.setFilial(filialVO);
                lancamento.setCodigo(o.codigoLancamento != null && o.codigoLancamento > 0 ? o.codigoLancamento : null);
                lancamento.setEstacao(estacaoVO);
                lancamento.setContaCorrente(contaAlteracao.getContaCorrente());
                lancamento.setTipoPagamento(tipoPagamento);
                lancamento.setDataHora(o.dataHora);
                lancamento.setUsuario(usuarioVO);
                lancamento.setSituacao(o.situacao);

                //acertando os campos da desconto em folha
                if (tipoPagamento.equals("F") && !Funcoes.textoVazio(textNomeFuncionario.getText())) {

                    lancamento.setNomeDescFolha(textNomeFuncionario.getTextDB());

                }
                
                if (tipoPagamento.equals("F") && !Funcoes.textoVazio(textSetorDescFolha.getTextDB())) {

                    lancamento.setSetorDescFolha(textSetorDescFolha.getTextDB());

                }
                
                if (tipoPagamento.equals("F") && !Funcoes.textoVazio(textAutorizadoDescFolha.getTextDB())) {

                    lancamento.setAutorizadoDescFolha(textAutorizadoDescFolha.getTextDB());

                }

                lancamento.setNomePagador(textNomePagador.getTextDB());
                lancamento.setCpfPagador(textCpfPagador.getTextDB());

                if (tipoPagamento.equals("D") || tipoPagamento.equals("U") || tipoPagamento.equals("N") || tipoPagamento.equals("F")) {

                    lancamento.setDataVencimento(new Date());
                    lancamento.setDataConciliacao(new Date());
                    lancamento.setBanco(null);
                    lancamento.setAgencia(null);
                    lancamento.setConta(null);
                    lancamento.setNumeroCheque(null);
                    lancamento.setCartaoCredito(null);
                    lancamento.setValidadeCartao(null);
                    lancamento.setNumeroCartao(null);

                } else if (tipoPagamento.equals("I") || tipoPagamento.equals("O")) {

                    int prazo = 0;
                    String tipoOperacao = (tipoPagamento.equals("I") ? "D" : "C");

                    for (int j = 0; j < cartoes.length; j++) {

                        BandeirasCartoes aux = cartoes[j];

                        if ((aux.getOperacao() == null || aux.getOperacao().equalsIgnoreCase(tipoOperacao)) && aux.getBandeira().equalsIgnoreCase(((PagamentoCartao) o).bandeira)) {
                            prazo = aux.getPrazo();
                            break;
                        }

                    }

                    Calendar calAux = null;
                    calAux = Calendar.getInstance();
                    calAux.setTime(new Date());
                    calAux.add(Calendar.DAY_OF_MONTH, prazo);

                    lancamento.setDataVencimento(calAux.getTime());
                    lancamento.setDataConciliacao(null);
                    lancamento.setBanco(null);
                    lancamento.setAgencia(null);
                    lancamento.setConta(null);
                    lancamento.setNumeroCheque(null);
                    lancamento.setCartaoCredito(((PagamentoCartao) o).bandeira);
                    lancamento.setValidadeCartao(((PagamentoCartao) o).validade);
                    lancamento.setNumeroCartao(((PagamentoCartao) o).numero);

                } else if (tipoPagamento.equals("H") || tipoPagamento.equals("P") || tipoPagamento.equals("A")) {
                    
                    if (tipoPagamento.equals("H") || tipoPagamento.equals("A")){
                    
                        lancamento.setDataVencimento(new Date());
                        
                    } else if (tipoPagamento.equals("P")) {
                    
                        lancamento.setDataVencimento(((PagamentoChequePreDatado) o).data);
                        
                    }
                    
                    
                    lancamento.setDataConciliacao(null);
                    lancamento.setSituacao("A");
                    lancamento.setBanco(Integer.parseInt(((PagamentoCheque) o).banco));
                    lancamento.setAgencia(((PagamentoCheque) o).agencia);
                    lancamento.setConta(((PagamentoCheque) o).conta);
                    lancamento.setNumeroCheque(((PagamentoCheque) o).numeroCheque);
                    lancamento.setCartaoCredito(null);
                    lancamento.setValidadeCartao(null);
                    lancamento.setNumeroCartao(null);

                } else if (tipoPagamento.equals("S")) {

                    lancamento.setNumeroDocumento(((PagamentoPromissoria) o).numero);
                    lancamento.setDataVencimento(((PagamentoPromissoria) o).dataHora);

                } else if (tipoPagamento.equals("B")) {

                    lancamento.setNumeroDocumento(((PagamentoBoleto) o).documento);
                    lancamento.setDataVencimento(((PagamentoBoleto) o).data);

                } else if (tipoPagamento.equals("E")) {

                    lancamento.setDataVencimento(((PagamentoDeposito) o).data);
                    lancamento.setSituacao("A");
                    lancamento.setBanco(Integer.parseInt(((PagamentoDeposito) o).banco));
                    lancamento.setAgencia(((PagamentoDeposito) o).agencia);
                    lancamento.setConta(((PagamentoDeposito) o).conta);
                    lancamento.setNumeroCheque(null);
                    lancamento.setDataConciliacao(null);
                    lancamento.setCartaoCredito(null);
                    lancamento.setValidadeCartao(null);
                    lancamento.setNumeroCartao(null);

                } else if (tipoPagamento.equals("W")) {

                    lancamento.setBanco(Integer.parseInt(((PagamentoTransferenciaBancaria) o).banco));
                    lancamento.setAgencia(((PagamentoTransferenciaBancaria) o).agencia);
                    lancamento.setConta(((PagamentoTransferenciaBancaria) o).conta);
                    lancamento.setDataVencimento(((PagamentoTransferenciaBancaria) o).data);

                    lancamento.setTipoTransferencia(((PagamentoTransferenciaBancaria) o).transferencia);

                } else if (tipoPagamento.equals("Y")) {

                    if (!Funcoes.textoVazio(((PagamentoPix) o).banco)) {
                        lancamento.setBanco(Integer.parseInt(((PagamentoPix) o).banco));
                    }
                    
                    lancamento.setAgencia(((PagamentoPix) o).agencia);
                    lancamento.setConta(((PagamentoPix) o).conta);
                    lancamento.setDataVencimento(((PagamentoPix) o).data);

                    lancamento.setPix(((PagamentoPix) o).pix);

                } else if (tipoPagamento.equals("R")) {

                    // aspas simples duplicadas para os textos irem literais na SQL
                    StringBuilder buf = new StringBuilder();
                    buf.append(" update requisicao ");
                    buf.append("    set con_codrepasse = ").append(((PagamentoRepasse) o).convenio.getCodigo());
                    buf.append("       ,req_guiarepasse = ").append(((PagamentoRepasse) o).codigoGuia == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).codigoGuia).replace("'", "''") + "' ");
                    buf.append("       ,req_guiaprincipalrepasse = ").append(((PagamentoRepasse) o).codigoGuiaPrincipal == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).codigoGuiaPrincipal).replace("'", "''") + "' ");
                    buf.append("       ,req_validadeguiarepasse = ").append(((PagamentoRepasse) o).validadeGuia == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", ((PagamentoRepasse) o).validadeGuia) + "' ");
                    buf.append("       ,req_validadecarteirarepasse = ").append(((PagamentoRepasse) o).validadeCarteira == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", ((PagamentoRepasse) o).validadeCarteira) + "' ");
                    buf.append("       ,req_matricularepasse = ").append(((PagamentoRepasse) o).matricula == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).matricula).replace("'", "''") + "' ");
                    buf.append("       ,usr_codguiarepasse = ").append(((PagamentoRepasse) o).codigoGuia == null ? "null " : "'" + Variaveis.login + "' ");
                    buf.append("       ,req_datarecebeuguiarepasse = ").append(((PagamentoRepasse) o).codigoGuia == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", new Date()) + "' ");
                    buf.append("       ,req_nomeplanorepasse = ").append(((PagamentoRepasse) o).plano == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).plano).replace("'", "''") + "' ");
                    buf.append("       ,req_deveguiarepasse = '").append(((PagamentoRepasse) o).deveGuia).append("' ");
                    buf.append("       ,req_totpago = ").append(Funcoes.limpaDecimal(getValorRecebido()));
                    buf.append("  where fil_codigo = ").append(filial);
                    buf.append("    and req_codigo = ").append(new Long(requisicao).intValue());

                    int qtde = Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());

                    if (qtde == 0) {

                        throw new Exception("Não foi possível atualizar a requisição com os dados do repasse.");

                    }

                }

                lancamento.setObservacao("Lançamento realizado pela requisição " + String.valueOf(requisicao));

                lancamento.setTipoDocumento("C");
                lancamento.setSituacao(lancamento.getDataConciliacao() != null ? "O" : "A");
                lancamento.setTipoOrigem("C");
                lancamento.setTipo("C");

                lancamento.setValorTotal(o.valor);
                lancamento.setValor(o.valor);

                lancamento = (LancamentoBean) FinanceiroUtil.gerarApropriacoes(lancamento, 4);

                if (!tipoPagamento.equals("R")) {

                    lancamentoService.gravaAutoCopiaSemCommit(lancamento, 0, filial, null);
                    listaLancamentos.add(lancamento);

                    RequisicaoLanctoCaixaBean requisicaoLancamento = new RequisicaoLanctoCaixaBean();
                    requisicaoLancamento.setFilial(filialVO);
                    requisicaoLancamento.setRequisicao(new Long(requisicao).intValue());
                    requisicaoLancamento.setLancamento((LancamentoVO) lancamento.toVO());
                    requisicaoLancamento.setEstacao(estacaoVO);
                    requisicaoLancamentoService.insert(requisicaoLancamento, null, filial, null);

                }

                o.salvo = true;
            }
        }

        service.salvarPagamentosEstornados();

        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_vlracrescimo = ").append(Funcoes.limpaDecimal(textAcrescimo.getTextDB()));
        buf.append("       ,req_vlrdesconto = ").append(Funcoes.limpaDecimal(textDesconto.getTextDB()));
        buf.append("       ,req_acrescimo = ").append(Funcoes.limpaDecimal(percentualAcrescimo.doubleValue()));
        buf.append("       ,req_desconto = ").append(Funcoes.limpaDecimal(percentualDesconto.doubleValue()));
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(new Long(requisicao).intValue());

        int qtde = Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());

        if (qtde == 0) {

            throw new Exception("Não foi possível atualizar a requisição com os dados de acréscimo e desconto.");

        }

        if (arquivar) {

            Conexao.arquivaSQL();

        }

        if (limparValores) {

            limpaValores();

        }

        controlaCampos();

        return true;

    }

    public ArrayList<LancamentoBean> getLancamentos() {

        return listaLancamentos;

    }

    private void getContaCaixa(JComboBox combo) {

        Statement st = Conexao.getStatement();

        try {

            comboCaixa.removeAllItems();

            StringBuilder buf = new StringBuilder();
            buf.append(" select cco_reduzido ");
            buf.append("   from contacorrente ");
            buf.append("  where fil_codigo = ").append(codigoFilial);
            buf.append("    and cco_tipo = '").append("X").append("' ");
            buf.append("    and not cco_inativa ");
            buf.append("  order by cco_conta ");

            ResultSet rs = Conexao.executeQueryPerformance(st, buf.toString());

            while (rs.next()) {

                ContaCorrente c = new ContaCorrente((ContaCorrenteVO) new ContaCorrenteService().getVO(codigoFilial, rs.getString("cco_reduzido")));

                comboCaixa.addItem(c);

            }

        } catch (Exception ex) {

            ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Caixa");

        } finally {

            Conexao.fecharStatement(st);

        }

        selecionaContaCaixaPadrao();

    }

}
