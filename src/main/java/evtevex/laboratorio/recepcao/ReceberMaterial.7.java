package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import javax.swing.JPanel;

public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {

    private JPanel panelCaixa = new JPanel(null);
    private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Coleta", "Entrega", "Sit"});
    private TTextField txtCodRequisicao = new TTextField(12, 1);
    private TAvisoLabel labelVSexo = new TAvisoLabel();
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código", "Data"}, new int[]{60, 0},
            tableMultiguia);
    private boolean isExibirMultiguia = false;
    private double saldo = .0;
    private Caixa caixa = new Caixa(this);
    private DadosConvenios convenio;
    private DadosConvenios convenioRepasse = null;
    private String tempoJejum = "";
    private String tempoDum = "";
    private Double volume = .0;
    private String tempo = "";
    private boolean dumNaoInformado = false;
    private boolean jejumNaoInformado = false;
    private boolean deviaGuiaRepasse = false;
    private final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0200700103");
    private final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0200700104");
    private final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200700105");
    private final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0200700117");
    private final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0200700118");
    private final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0200700119");
    private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200700120");
    private final long ACESSO_ESTORNO_REPASSE_CAIXA = Long.parseLong("0200700123");
    private final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200700124");
    private final boolean acessoLabApoio = Acesso.getAcesso(ACESSO_LAB_APOIO);
    // one cash box per row of the multi-guide table
    private Caixa[] registroCaixa;
    private String integracaoHospital = null;
    private Date dataHoraColetaNovosExames = null;
    private String codigoDestino = "";

    private boolean salvarDadosCaixa(boolean limpaCampos, Caixa caixa) throws NumberFormatException, Exception {
        int podeSalvar = 0;
        if ((podeSalvar = caixa.podeSalvarCaixa()) != 0) {
            if (podeSalvar == 1) {
                Funcoes.mensagem(this, "O pagamento não pode ser gravado pois as informações de caixa estão incompletas", 1);
            } else if (podeSalvar == 2) {
                Funcoes.mensagem(this, "A data de lançamento do pagamento não pode ser inferior a data de saldo inicial da conta", 1);
            } else if (podeSalvar == 3) {
                Funcoes.mensagem(this, "As informações para o convênio de repasse estão incompletas", 1);
                return false;
            }

        } else {
            if (caixa.getValorDesconto() > (caixa.getValorExames() + caixa.getValorMateriais() + caixa.getValorAcrescimo() + caixa.getTotalTaxa().doubleValue())) {
                Funcoes.mensagem(this, "Valor de desconto no caixa acima do valor permitido", 1);
                caixa.posicionaFoco(2);
                return false;
            }
            if (caixa.getValorRestante() > 0 && caixa.getConvenioRepasseSelecionado() == null) {
                int mensagem = Funcoes.mensagem(this, "A requisição " + caixa.getCodigoRequisicao() + " está com saldo devedor, deseja manter esse saldo ?", 4);
                if (mensagem == 1) {
                    return false;
                }
            }
        }
        caixa.gravarValores(getCodigoFilial(), caixa.getCodigoRequisicao(), false, true);
        return true;
    }

    private boolean recebeuMaterial(int i) {
        return !modeloExame.getValueAt(i, 5).toString().equals("T") && !isSituacaoRecoleta(i) && !modeloExame.getValueAt(i, 5).toString().equals("F");
    }

    private boolean isSituacaoRecoleta(int i) {
        return modeloExame.getValueAt(i, 5).toString().equals("R");
    }

    private boolean isSituacaoRepeticao(int i) {
        return modeloExame.getValueAt(i, 5).toString().trim().equals("O");
    }

    private boolean isSituacaoSemResultado(int i) {
        return modeloExame.getValueAt(i, 5) == null || modeloExame.getValueAt(i, 5).toString().trim().equals("");
    }

    private boolean isIntegracaoGHosp() {
        return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.G_HOSP && !Funcoes.textoVazio(integracaoHospital);
    }

    private Boolean isColunaExameGravar(int i) {
        return (Boolean) modeloExame.getValueAt(i, 10);
    }

    private boolean existeCodigoRecoleta(int i) {
        return modeloExame.getValueAt(i, 19).toString() != null;
    }

    private String getMotivoColeta(int i) {
        if (possuiMotivoPreparoColeta(i)) {
            StringBuilder buf = new StringBuilder();
            buf.append("'").append(StringUtil.textoDB(modeloExame.getValueAt(i, 23).toString())).append("'");
            return buf.toString();
        }

        return "''";
    }

    private boolean possuiMotivoPreparoColeta(int i) {
        return modeloExame.getValueAt(i, 23) != null && !Funcoes.textoVazio(modeloExame.getValueAt(i, 23).toString());
    }

    private String getUsuarioColetaIncorreta(int linhaSelecionada) {
        if (possuiUsuarioColetaIncorreta(linhaSelecionada)) {
            StringBuilder buf = new StringBuilder();
            buf.append("'").append(StringUtil.textoDB(modeloExame.getValueAt(linhaSelecionada, 22).toString())).append("'");

            return buf.toString();
        }
        return "null";
    }

    private boolean possuiUsuarioColetaIncorreta(int linhaSelecionada) {
        return modeloExame.getValueAt(linhaSelecionada, 22) != null && !Funcoes.textoVazio(modeloExame.getValueAt(linhaSelecionada, 22).toString());
    }

    private String coletaIncorreta(int i) {
        if (possuiColeta(i)) {
            return "true";
        }
        return "false";
    }

    private boolean possuiColeta(int i) {
        return modeloExame.getValueAt(i, 21) != null && !Funcoes.textoVazio(modeloExame.getValueAt(i, 21).toString());
    }

    private boolean examesAColetar() {
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 5) != null && modeloExame.getValueAt(i, 5).toString().equals("T")) {
                return true;
            }
        }
        return false;
    }

    private void carregaCaixaRequisicao(String codigo) throws Exception {
        try {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();
            ResultSet rs = Conexao.executeQuery(st, getSqlRequisicao(codigo));
            if (rs.next()) {
                int colunaRequisicao = modeloMultiguia.localizar(0, codigo);
                convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));
                caixa = new Caixa(null);
                caixa.setDadosConvenio(convenio);
                caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0 : rs.getDouble("req_desconto"));
                caixa.setPercentualAcrescimo(Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0 : rs.getDouble("req_acrescimo"));
                caixa.setValorAcrescimo(Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0 : rs.getDouble("req_vlracrescimo"));
                caixa.setValorDesconto(Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0 : rs.getDouble("req_vlrdesconto"));
                caixa.setValorExames(rs.getDouble("req_vlrexames"));
                caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
                caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
                caixa.setFilial(getCodigoFilial());
                caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(convenio.getCodigo())));
                caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
                if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
                    convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));
                    caixa.setConvenioRepasseSelecionado(convenioRepasse);
                }
                deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");
                caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
                caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
                caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
                caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
                caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
                caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
                caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
                caixa.setObs(rs.getString("req_notacaixa"));
                caixa.setDadosPagador(
                        rs.getInt("pac_codigo"),
                        rs.getString("nomePagador"),
                        Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));

                caixa.setDataRequisicao(rs.getDate("req_data"));

                caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
                caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
                caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
                caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
                caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
                boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
                caixa.setSalvarSemPagador(!exigir);
                caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
                caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));
                caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(codigo), true);
                caixa.posicionaFoco(1);

                panelCaixa.setVisible(caixa.getValorRestante() > 0);
                saldo = caixa.getValorRestante();

                if (isExibirMultiguia) {
                    registroCaixa[colunaRequisicao] = caixa;
                }

                Conexao.fecharStatement(st, st2, st3);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void receberTodos() {
        String codigoSolicitante = txtCodRequisicao.getText().trim();
        String jejum = "";
        for (int linha = 0; linha < modeloMultiguia.getRowCount(); linha++) {
            ModeloGridTable modeloExameRequisicao = (ModeloGridTable) modeloMultiguia.getValueAt(linha, 2);
            carregarRequisicao(false, linha);
            for (int i = 0; i < modeloExameRequisicao.getRowCount(); i++) {
                if (existeColunaExameColeta(i) || isColunaExameSituacaoAColetar(i) || isSituacaoRecoleta(i)) {
                    DadosExames d = (DadosExames) modeloExameRequisicao.getValueAt(i, 6);
                    if (d.getJejum() && Funcoes.textoVazio(jejum) && !jejumNaoInformado) {
                        jejum = pedirJejum(jejum);
                    }
                    if (d.getObrigaDUM() && Funcoes.textoVazio(tempoDum) && !dumNaoInformado && Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
                        tempoDum = pedirDum();
                    }
                    if (d.getObrigaTempoDiurese() && Funcoes.textoVazio(tempo)) {
                        tempo = pedirTempoDiurese(tempo, i);
                    }
                    if (d.getObrigaVolume() && volume.doubleValue() == 0d) {
                        volume = pedirVolume(volume, i);
                    }
                    if (dataHoraColetaNovosExames == null) {
                        dataHoraColetaNovosExames = new Date();
                    }
                    Date dataEntrega = null;
                    DadosExames dados = (DadosExames) modeloExameRequisicao.getValueAt(i, 6);
                    DadosMaterial material = (DadosMaterial) modeloExameRequisicao.getValueAt(i, 1);
                    Conexao.getStatement();
                    modeloExameRequisicao.setValueAt(Variaveis.login, i, 7);
                    modeloExameRequisicao.setValueAt(new Date(), i, 3);
                    modeloExameRequisicao.setValueAt("", i, 5);
                    modeloExameRequisicao.setValueAt(d.getJejum() ? tempoJejum : "", i, 11);
                    modeloExameRequisicao.setValueAt(tempo, i, 17);
                    modeloExameRequisicao.setValueAt(volume, i, 18);
                    dados = (DadosExames) modeloExameRequisicao.getValueAt(i, 6);
                    material = (DadosMaterial) modeloExameRequisicao.getValueAt(i, 1);
                    try {
                        dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(), dados.getCodPrazo(), dados.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), codigoDestino, new Date());
                    } catch (SQLException ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (1263)");
                    }
                    modeloExameRequisicao.setValueAt(dataEntrega, i, 4);
                    modeloExameRequisicao.setValueAt(false, i, 16);
                    modeloExameRequisicao.setValueAt(new Boolean(true), i, 10);
                }
            }
            modeloMultiguia.setValueAt(modeloExameRequisicao, linha, 2);
        }
        carregarRequisicao(false, modeloMultiguia.localizar(0, codigoSolicitante));
        salvar(true);
    }

    private boolean isColunaExameSituacaoAColetar(int i) {
        return modeloExame.getValueAt(i, 5).toString().equals("T");
    }

    private boolean existeColunaExameColeta(int i) {
        return modeloExame.getValueAt(i, 3) == null;
    }

    private String getSqlRequisicao(String codigo) {

        ConvenioService convenioService = new ConvenioService();

        StringBuffer buf = new StringBuffer("select d.pac_datanasc ,d.fil_codigo as filialpaciente, d.pac_nome, d.pac_nomesocial, d.pac_cpf, d.pac_datanasc, a.req_idade, a.req_anomes, a.req_total, a.req_totpago, d.pac_foto, ");
        buf.append("a.req_peso, a.req_altura");
        buf.append(", d.pac_sexo, coalesce(d.pac_genero, 0) as pac_genero, b.con_fantasia, c.med_nome, a.req_notacaixa, a.req_desconto, a.req_vlrdesconto, a.pac_codigo, a.des_codigo, ");
        buf.append(" a.req_acrescimo, a.req_vlracrescimo, a.req_vlrexames, a.req_vlrmateriais, a.con_codigo, a.con_codrepasse, ");
        buf.append("a.req_dataentregaprev, a.req_horaentregaprev, a.req_avisarpaciente, a.req_deveguia, a.req_data, a.req_obs, ");
        buf.append("a.req_guiarepasse, a.req_matricularepasse, a.req_validadeguiarepasse, d.pac_imprimircarteira, a.req_integracaohospital, ");
        buf.append("a.req_validadecarteirarepasse, a.req_guiaprincipalrepasse, coalesce(a.req_deveguiarepasse, false) as req_deveguiarepasse, a.req_nomeplanorepasse ");
        buf.append(" ,COALESCE(d.pac_nomepagador, d.pac_nome) as nomePagador ,d.pac_cpfpagador as cpfPagador, COALESCE(a.req_totaltaxa, 0.0) as valorTotalTaxa ");
        buf.append(" ,COALESCE(a.req_dataentregamanual, false) as req_dataentregamanual ");
        buf.append(" ,a.req_dum as req_dum ");
        buf.append("from requisicao a ");
        buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
        buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        if (convenioService.getPossuiCampoPermitirPesquisaApoio()) {
            buf.append("left join convenios con on d.fil_codigo = con.fil_codigo and d.con_codigo = con.con_codigo ");
        }
        buf.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
        // the request code is quoted and escaped so it cannot change the statement
        buf.append("where a.fil_codigo = ").append(getCodigoFilial()).append(" and a.req_codigo = '").append(StringUtil.textoDB(codigo)).append("' and a.req_excluida = false ");
        if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
            buf.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(b.con_apoiado, false))  ");
        } else if (acessoLabApoio) {
            buf.append(" and COALESCE(b.con_apoiado, false) = false ");
        }
        return buf.toString();
    }

}
