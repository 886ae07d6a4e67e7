package evtevex.laboratorio.recepcao.coletar;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.sistemas.ghosp.IntegracaoHospitalGHosp;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.salux.service.SaluxService;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JTable;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    private static DadosRequisicao requisicaoTemp = null;
    public static final JTable tableExame = new JTable();
    protected static final ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame"});
    protected final TTextField txtCodRequisicao = new TTextField(8, 1);
    protected long ACESSO_IGNORAR_COLETOR = Long.parseLong("0200600107");
    protected String loginColetor = Variaveis.login;
    protected String integracaoHospital = null;
    protected Date dataHoraColetaNovosExames = null;
    public boolean acaoCancelar = false;
    int codigoMotivo = 0;

    protected void salvar(boolean validandoAcesso) {
        ThreadDados.setPodeExecutar(false);
        StringBuilder buf = new StringBuilder("");
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            String usuario = Variaveis.login;
            if (ParametrosGerais.getPedirColetor()) {
                AlterarColetor alterar = new AlterarColetor((Frame) getTopLevelAncestor());
                alterar.setOcultarBotaoCancelar(Acesso.getAcesso(ACESSO_IGNORAR_COLETOR));
                alterar.setVisible(true);
                if (alterar.isOK()) {
                    usuario = alterar.getLogin();
                } else {
                    if (Funcoes.mensagem(this,
                            "Usuário coletor não alterado, deseja salvar com o usuário atual?",
                            4) == 1) {
                        return;
                    }
                }
            }
            List<String[]> comandosExportaWeb = new ArrayList<>();
            String motivo = null;
            int qtde = 0;
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                String situacao = (modeloExame.getValueAt(i, 8) != null
                        ? modeloExame.getValueAt(i, 8).toString() : "");
                String situacaoOrigem = (modeloExame.getValueAt(i, 14) != null
                        ? modeloExame.getValueAt(i, 14).toString() : "");
                Object tmp = modeloExame.getValueAt(i, 8);
                if ((tmp != null) && (tmp.toString().equals("R")) && (modeloExame.getValueAt(i, 10) != null)) {
                    qtde++;
                }
            }
            boolean haRecoleta = false;
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                String situacaoExameAtual = ((DadosExameRequisicao) (modeloExame.getValueAt(i, 13))).getSituacao();
                String situacaoExameNovo = (modeloExame.getValueAt(i, 8) != null
                        ? modeloExame.getValueAt(i, 8).toString() : "");
                if ((!situacaoExameAtual.equals(situacaoExameNovo)) && (situacaoExameNovo.equals("R"))) {
                    haRecoleta = true;
                    String descricaoExame = modeloExame.getValueAt(i, 2).toString();
                    String auxMotivo = null;
                    if (motivo == null) {
                        SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(getTopLevelAncestor(),
                                descricaoExame, qtde > 1, Variaveis.filialPadrao);
                        recoleta.setVisible(true);
                        if (recoleta.getOK()) {
                            auxMotivo = recoleta.getDescricaoMotivo();
                            codigoMotivo = recoleta.getCodigoMotivo();

                        } else if (recoleta.getCancelado() || (recoleta.isMarcarRecoleta())) {
                            acaoCancelar = true;
                            modeloExame.setValueAt(acaoCancelar, i, 17);
                        }
                        if (recoleta.isUsarMesmoMotivo()) {
                            motivo = auxMotivo;
                        }
                    } else {
                        auxMotivo = motivo;
                    }
                    if (codigoMotivo > 0) {
                        modeloExame.setValueAt(codigoMotivo, i, 15);
                    } else {
                        modeloExame.setValueAt("", i, 15);
                    }
                    modeloExame.setValueAt(auxMotivo, i, 16);

                }
            }
            Date dataColetar = new Date();
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                String situacaoExameAtual = ((DadosExameRequisicao) (modeloExame.getValueAt(i, 13))).getSituacao();
                String situacaoExameNovo = (modeloExame.getValueAt(i, 8) != null
                        ? modeloExame.getValueAt(i, 8).toString() : "");
                boolean cancelarRecoleta = ((Boolean) modeloExame.getValueAt(i, 17)).booleanValue();
                if ((!cancelarRecoleta)) {
                    if ((modeloExame.getValueAt(i, 10) != null)
                            && (!Funcoes.textoVazio(modeloExame.getValueAt(i, 10).toString()))
                            && ((!validandoAcesso) || (((Boolean) modeloExame.getValueAt(i, 12)).booleanValue()))) {
                        //Trecho do código de upd no examerequisicao.
                        DadosExameRequisicao exameRequisicao = ((DadosExameRequisicao) modeloExame.getValueAt(i, 13));
                        DadosExames exa = exameRequisicao.getExame();
                        String dataEntregaPrevista = null;
                        if (!Funcoes.objectIsNull(exameRequisicao.getDataHoraEntregraPrevista())) {
                            dataEntregaPrevista = new StringBuilder("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm",
                                    exameRequisicao.getDataHoraEntregraPrevista())).append("'").toString();
                        }
                        String novaSituacao = "";
                        buf.delete(0, buf.length());
                        if (isSituacaoSemResultado(i)) {
                            buf.append("update examerequisicao set exr_datamaterial = '");
                            buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", (dataHoraColetaNovosExames == null
                                    ? new Date()
                                    : dataHoraColetaNovosExames)));
                            buf.append("', usr_codmaterial = '");
                            buf.append(usuario);
                            buf.append("', exr_situacao = '");
                            buf.append(novaSituacao = (modeloExame.getValueAt(i, 8) == null ? ""
                                    : modeloExame.getValueAt(i, 8).toString()));
                            buf.append("'");
                            buf.append(", exr_descricaomaterial = '").append(StringUtil.textoDB(exameRequisicao.getDescricaoMaterial())).append("' ");
                            buf.append(", exr_resposta = ").append(StringUtil.textoDBEscape(exa.getRespostaPergunta())).append(" ");
                            buf.append(", exr_notificacao = ").append(StringUtil.textoDBEscape(exameRequisicao.getNotificacaoExame())).append(" ");
                            buf.append(", exr_matexterno = ").append((modeloExame.getValueAt(i, 6) != null) && (modeloExame.getValueAt(i, 6).toString().equals("*")));
                            buf.append(", exr_dataentregaprev = ").append(dataEntregaPrevista);
                            buf.append(" where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and req_codigo = ");
                            buf.append(Long.parseLong(txtCodRequisicao.getText()));
                            buf.append(" and exa_codigo='");
                            buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
                            buf.append("' and mco_codigo = ");
                            buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());

                        } else if ((modeloExame.getValueAt(i, 8).toString().equals("T"))
                                || ((modeloExame.getValueAt(i, 8).toString().equals("R"))
                                && (!situacaoExameAtual.equals(situacaoExameNovo)))) {
                            buf.append("update examerequisicao set ");
                            buf.append("exr_situacao = '");
                            buf.append(novaSituacao = (modeloExame.getValueAt(i, 8) == null ? ""
                                    : modeloExame.getValueAt(i, 8).toString()));
                            buf.append("'");
                            if (novaSituacao.equals("T")) {
                                buf.append(", exr_datacoletar = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", dataColetar)).append("' ");
                                buf.append(", exr_datamaterial = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", dataColetar)).append("' ");
                                buf.append(", usr_codmaterial = '").append(Variaveis.login).append("' ");
                                buf.append(", usr_codcoletar = '").append(Variaveis.login).append("' ");
                            }
                            if ((!situacaoExameAtual.equals(situacaoExameNovo))
                                    && (modeloExame.getValueAt(i, 8).toString().equals("R"))) {
                                haRecoleta = true;
                                if (existeCodigoRecoleta(i)) {
                                    buf.append(", mrc_codigo = ").append(modeloExame.getValueAt(i, 15).toString());
                                }
                                buf.append(", exr_motivorecoleta= '").append(StringUtil.textoDB(modeloExame.getValueAt(i, 16).toString())).append("'");
                                buf.append(", exr_datarecoleta = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", dataColetar)).append("'");
                                buf.append(", usr_codrecoleta = '").append(loginColetor).append("'");
                            }
                            buf.append(", exr_notificacao = ").append(StringUtil.textoDBEscape(exameRequisicao.getNotificacaoExame())).append(" ");
                            buf.append(", exr_resposta = ").append(StringUtil.textoDBEscape(exa.getRespostaPergunta())).append(" ");
                            buf.append(", exr_matexterno = ").append((modeloExame.getValueAt(i, 6) != null)
                                    && (modeloExame.getValueAt(i, 6).toString().equals("*")));
                            buf.append(", exr_dataentregaprev = ").append(dataEntregaPrevista);
                            buf.append(" where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and req_codigo = ");
                            buf.append(Long.parseLong(txtCodRequisicao.getText()));
                            buf.append(" and exa_codigo='");
                            buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
                            buf.append("' and mco_codigo = ");
                            buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        } else if (modeloExame.getValueAt(i, 8).toString().equals("F")) {
                            buf.append("update examerequisicao set exr_datamaterial = null, ");
                            buf.append(" usr_codmaterial = null, exr_situacao = '");
                            novaSituacao = "F";
                            buf.append("F");
                            buf.append("'");
                            buf.append(", exr_resposta = ").append(StringUtil.textoDBEscape(exa.getRespostaPergunta())).append(" ");
                            buf.append(", exr_matexterno = ").append((modeloExame.getValueAt(i, 6) != null)
                                    && (modeloExame.getValueAt(i, 6).toString().equals("*")));
                            buf.append(", exr_dataentregaprev = ").append(dataEntregaPrevista);
                            buf.append(" where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and req_codigo = ");
                            buf.append(Long.parseLong(txtCodRequisicao.getText()));
                            buf.append(" and exa_codigo='");
                            buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
                            buf.append("' and mco_codigo = ");
                            buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                        if ((!situacaoExameAtual.equals(situacaoExameNovo)) && (situacaoExameNovo.equals("R"))) {
                            DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao,
                                    txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                    novaSituacao, false, modeloExame.getValueAt(i, 15).toString(),
                                    modeloExame.getValueAt(i, 16).toString());
                        }
                        if ((modeloExame.getValueAt(i, 10) != null) && (!situacaoExameNovo.equals("R"))) {
                            // Gravar log de alteração de dados coleta/recoleta/etc
                            DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao,
                                    txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), usuario,
                                    novaSituacao, false);
                        }
                        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                        ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
                                Long.parseLong(txtCodRequisicao.getText()), modeloExame.getValueAt(i, 0).toString(),
                                ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
                        Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
                                String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                        if (modeloExame.getValueAt(i, 14) != null
                                && modeloExame.getValueAt(i, 14).equals("R")) {
                            String codigoExame = modeloExame.getValueAt(i, 0).toString();
                            int codigoMaterial = ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo();
                            ExportarInterface.updateInterfaceExameRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(), codigoExame, codigoMaterial);
                        }
                        if (Variaveis.exportarWebFilial) {
                            String[] comandoExameRequisicao = new String[18];
                            comandoExameRequisicao[0] = "codigoBase";
                            comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
                            comandoExameRequisicao[2] = "codigoRequisicao";
                            comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(Variaveis.filialPadrao,
                                    txtCodRequisicao.getText(), st);
                            comandoExameRequisicao[4] = "codigoExameRequisicao";
                            comandoExameRequisicao[5] = modeloExame.getValueAt(i, 0).toString();
                            comandoExameRequisicao[6] = "materialExameRequisicao";
                            comandoExameRequisicao[7] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i,
                                    1)).getCodigo());
                            comandoExameRequisicao[8] = "dataColetaExameRequisicao";
                            comandoExameRequisicao[10] = "horaColetaExameRequisicao";
                            comandoExameRequisicao[12] = "situacaoExameRequisicao";
                            comandoExameRequisicao[14] = "dataEnvioExameRequisicao";
                            if (modeloExame.getValueAt(i, 5) != null) {
                                comandoExameRequisicao[9] = Funcoes.formataData("dd/MM/yyyy", dataHoraColetaNovosExames);
                                comandoExameRequisicao[11] = Funcoes.formataData("HH:mm", dataHoraColetaNovosExames);
                                comandoExameRequisicao[13] = "";
                            } else {
                                comandoExameRequisicao[9] = "null";
                                comandoExameRequisicao[11] = "null";
                                comandoExameRequisicao[13] = "F";
                            }
                            comandoExameRequisicao[15] = "current_timestamp";
                            comandosExportaWeb.add(comandoExameRequisicao);
                        }

                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH)
                                && ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("M")
                                && IntegracaoHospitalSigh.validaExportacaoRequisicaoSituacaoI(st, Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                        modeloExame.getValueAt(i, 0).toString(),
                                        String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()))
                                && isSituacaoSemResultado(i)) {
                            IntegracaoHospitalSigh integracaoSig = ((IntegracaoHospitalSigh) FabricaIntegracaoHospital.novaIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                    ParametrosLocais.getParametro("xmlHospital"), ParametrosGerais.getFiliaisIntegracaoHospital()));
                            DadosConvenios c = ((DadosConvenios) modeloExame.getValueAt(tableExame.getSelectedRow(), 11));
                            boolean cobranca = integracaoSig.getCobrancaContaPaciente(st, Variaveis.filialPadrao,
                                    "" + c.getCodigo());
                            if (!cobranca) {
                                IntegracaoHospitalSigh.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                        Variaveis.filialPadrao, "I", "filial", Variaveis.filialPadrao, "codReq",
                                        txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(),
                                        "codMat",
                                        String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                            }
                        }
                        if (isIntegracaoGHosp()
                                && (isSituacaoSemResultado(i) || isSituacaoRecoleta(i) || isSituacaoRepeticao(i))) {
                            IntegracaoHospitalGHosp.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                    Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                    modeloExame.getValueAt(i, 0).toString(),
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                    "M", "filial", Variaveis.filialPadrao, "codReq", txtCodRequisicao.getText(),
                                    "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat",
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                        }
                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY)
                                && (!Funcoes.textoVazio(integracaoHospital)) && (isSituacaoSemResultado(i))) {
                            AbstractIntegracaoHospital.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                    Variaveis.filialPadrao, "M", "filial",
                                    Variaveis.filialPadrao, "codReq", txtCodRequisicao.getText(), "codExa",
                                    modeloExame.getValueAt(i, 0).toString(), "codMat",
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                        }
                        // Faz a integração de Coleta para o Tasy
                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY_WEBSERVICE)
                                && (!Funcoes.textoVazio(integracaoHospital))) {
                            String sequencia = StringUtil.getValor(exameRequisicao.getIntegeracaoHospital(), "NR_SEQUENCIA");
                            String prescricao = StringUtil.getValor(integracaoHospital, "NR_PRESCRICAO");
                            if (!StringUtil.isEmpty(sequencia) && !StringUtil.isEmpty(prescricao)) {
                                String dataColeta = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date());
                                if (isSituacaoSemResultado(i)) {
                                    String[] comandos = new String[]{"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA", sequencia,
                                        "DT_COLETA", dataColeta, "NM_USUARIO", usuario};
                                    AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                            Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                            modeloExame.getValueAt(i, 0).toString(),
                                            String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                            "C", comandos);

                                } else if (isSituacaoRecoleta(i)) {
                                    String[] comandos = new String[]{"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA",
                                        sequencia, "DS_MOTIVO_RECOLETA", motivo, "DT_COLETA", dataColeta, "NM_USUARIO", usuario};
                                    AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                            Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                            modeloExame.getValueAt(i, 0).toString(),
                                            String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                            "R", comandos);
                                }
                            }
                        }
                        // Chamada ao Salux para Coleta
                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SALUX)
                                && (!Funcoes.textoVazio(integracaoHospital))) {
                            if (isSituacaoSemResultado(i)) {
                                SaluxService service = new SaluxService();
                                int codMaterial = ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo();
                                try {
                                    if (service.exameTemRecoleta(Variaveis.filialPadrao, String.valueOf(exameRequisicao.getCodigoRequisicao()),
                                            exa.getCodigo(), String.valueOf(codMaterial))) {
                                        service.registrarRecoleta(String.valueOf(requisicaoTemp.getConvenio().getCodigo()),
                                                String.valueOf(exameRequisicao.getCodigoRequisicao()),
                                                requisicaoTemp.getIdRequisicaoSalux(), exameRequisicao.getSequenciaSalux());
                                    } else {
                                        service.registrarColetaFim(String.valueOf(requisicaoTemp.getConvenio().getCodigo()),
                                                String.valueOf(exameRequisicao.getCodigoRequisicao()),
                                                requisicaoTemp.getIdRequisicaoSalux(), exameRequisicao.getSequenciaSalux());
                                    }
                                } catch (Exception e) {
                                    Funcoes.mensagem(this, e.getMessage(), 2);
                                    Conexao.anulaSQL();
                                    return;
                                }
                            }
                        }

                    }
                }
            }
            atualizaObjetoRequisicao();
            if ((ParametrosGerais.getExportarInterface() == 0) || (ParametrosGerais.getExportarInterface() == 1)) {
                ExportarInterface.criaInterface(Variaveis.filialPadrao, txtCodRequisicao.getText(), "coleta");
            }
            boolean coletados = verificaColetados();
            if (!coletados) {
                buf.delete(0, buf.length());
                buf.append("update requisicao set req_telacoleta = true ");
                buf.append(pegaMaiorDataEntrega());
                buf.append(" where fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and req_codigo = ");
                buf.append(Long.parseLong(txtCodRequisicao.getText()));
                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                removerObjetoRequisicao(requisicaoSelecionada());
            }
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
                        Long.parseLong(txtCodRequisicao.getText()), modeloExame.getValueAt(i, 0).toString(),
                        ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
            }
            if (haRecoleta) {
                try {
                    if (!SMSUtil.isBloquearSMSRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        SMSUtil.criaLogSmsComDadosRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                ExportaSMS.TipoSMS.RECOLETA, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                    }
                    if (!EmailUtil.isBloquearEmailRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        EmailUtil.criaLogEmail(Variaveis.filialPadrao, txtCodRequisicao.getText(), null,
                                EmailUtil.TipoEmail.RECOLETA, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(), Variaveis.codigoBaseWeb, Variaveis.login, Variaveis.tipoFilialPadrao);
                    }
                    if (!PushUtil.isBloquearPushRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        PushUtil.criaLogPushComDadosRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                TipoPush.RECOLETA, st, st2, ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                    }
                    if (!WhatsAppUtil.isBloquearWhatsappRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                TipoWhatsapp.RECOLETA, st, st2, ParametrosGerais.getConferencia(),
                                ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                ParametrosGerais.getTipoIntegracao(), Variaveis.codigoBaseWeb);
                    }
                } catch (Exception e) {

                }
            }
            Conexao.arquivaSQL();
            for (String[] comandoExameRequisicao : comandosExportaWeb) {
                DBUtil.insereExportaWebGerarResultadoPDF(Variaveis.filialPadrao, st, "requisicaoexame",
                        "A", true, false, comandoExameRequisicao);
            }
            Conexao.arquivaSQL();
            if ((ParametrosLocais.getParametro("imprimirMapaColeta") != null)
                    && (ParametrosLocais.getParametro("imprimirMapaColeta").equals("1"))) {
                Impressao.imprimirMapa(Variaveis.filialPadrao, txtCodRequisicao.getText(), false);
            }
            if (coletados) {
                removeRequisicaoGrid(txtCodRequisicao.getText());
                piscarObs(false, null);
            }
            limpaCampos();
            controlaCampos(false);
            tableNormal.grabFocus();
        } catch (SQLException sqlex) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(),
                    "ColetarMaterial (871)");
        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (878)"
                    + "\n" + buf.toString());
        } finally {
            DBUtil.fecharStatement(st, st2);
            ThreadDados.setPodeExecutar(true);
        }
    }
}
