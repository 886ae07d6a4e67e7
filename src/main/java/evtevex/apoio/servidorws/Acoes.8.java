package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.DadosImpressao;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This imports lotes of requisitions from an apoio or apoiado through the shared Conexao, building
 * the SQL as text.
 */
public class Acoes {
    private Conexao conexao;
    private Logger logger;
    private boolean gerarInterface = false;
    private RequisicaoService requisicaoService = new RequisicaoService();

    /**
     * Importa um lote para um apoio ou apoiado
     * @param param
     * @param excluida define se a requisicao eh importada como excluida
     */
    public ParametroSet enviarLote(ParametroSet param, boolean excluida) throws Exception {
        // This maps codigoMaeMultiguia to the server codes of requisitions actually inserted. It
        // holds no duplicates and is related in one call after all requisitions.
        HashMap<String, ArrayList<String>> mapMultiguias = new HashMap<>();
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        String filialString = String.valueOf(apoiado.getCodigoFilial());

        // A missing flag means the support-side code is not sent on the labels.
        boolean isEnviarEtiquetaApoio = (!param.isNull("enviarEtiquetaApoio")) ? param.getBoolean("enviarEtiquetaApoio") : false;
        ParametroSet paramRetorno = new ParametroSet();
        ParametroSet paramLote = param.getParametroSet("lote");
        // A missing apoio is treated as true, which turns off the lookup for existing
        // requisitions.
        Boolean apoio = param.getBoolean("apoio");
        apoio = apoio == null ? true : apoio;

        Integer codigoLote = paramLote.getInt("codigo");
        Date dataLote = paramLote.getDate("data");
        String caixa = paramLote.getString("caixa");

        Statement st = conexao.getStatement();
        boolean semEtiquetas;

        int codigoConvenio;
        boolean importaMedico = false;
        boolean importaConvApoio = false;
        // destino and coleta are read only for "C"/"V". Type "A" sets them from each requisition,
        // and the value then persists into later iterations. For other types they remain empty.
        String destino = "";
        String coleta = "";
        int codigoConvenioApoio = 0;

        logger.log(Level.INFO, "iniciando importação do lote");
        StringBuilder bui = new StringBuilder();

        try {
            // verificando o convenio
            if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                bui.setLength(0);
                bui.append("select con_apoiosemetiqueta, des_codigo, col_codigo, "
                        + "coalesce(con_incluirmedicoapoiado, false) as con_incluirmedicoapoiado,  "
                        + "con_importarconvenioapoio "
                        + "from convenios where fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and con_codigo = ").append(apoiado.getCodigo());

                ResultSet rs = conexao.executeQuery(st, bui.toString());
                if (rs.next()) {
                    semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
                    importaMedico = rs.getBoolean("con_incluirmedicoapoiado");
                    importaConvApoio = rs.getBoolean("con_importarconvenioapoio");
                    destino = rs.getString("des_codigo");
                    coleta = rs.getString("col_codigo");
                    // For these filial types, the apoiado code is itself the convenio code.
                    codigoConvenio = apoiado.getCodigo(); // pega o codigo do convenio do servidor de apoio
                } else {
                    throw new Exception("Convênio não encontrado");
                }
            } else {
                bui.setLength(0);
                bui.append("select a.con_codigo, a.pac_apoiosemetiqueta, b.des_codigo, b.col_codigo");
                bui.append(" from paciente a");
                bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());

                ResultSet rs = conexao.executeQuery(st, bui.toString());
                if (rs.next()) {
                    semEtiquetas = rs.getBoolean("pac_apoiosemetiqueta");
                    // The convenio comes from the patient row. The left join lets the patient be
                    // found even without a matching convenio row.
                    codigoConvenio = rs.getInt("con_codigo");
                } else {
                    throw new Exception("Convênio não encontrado");
                }
            }

            // verificando se o lote já foi importado
            // temos a chave que guarda o codigo do lote original
            // e o codigo da tabela (lot_id) que é a referencia verdadeira
            bui.setLength(0);
            // A lote is identified by filial, lot_codigo and the convenio or patient code. Sending
            // the same lote again reuses its lot_id and adds its requisitions to it.
            bui.append("select lot_id from loteapoio");
            bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
            bui.append(" and lot_codigo = ").append(codigoLote);

            if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                bui.append(" and con_codigo = ").append(apoiado.getCodigo());
            } else {
                bui.append(" and pac_codigo = ").append(apoiado.getCodigo());
            }

            ResultSet rs = conexao.executeQuery(st, bui.toString());
            int loteId;
            if (rs.next()) {
                loteId = rs.getInt("lot_id");
            } else {
                loteId = Integer.valueOf(DBUtil.getSequencia(st, "loteapoio", filialString));
                bui.setLength(0);
                bui.append("insert into loteapoio(fil_codigo, lot_id");
                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(", con_codigo");
                } else {
                    bui.append(", pac_codigo");
                }
                // lot_caixaapoio is listed only when caixa is not null. The value appended below
                // follows the same test, so the column and value counts match.
                bui.append(", lot_codigo, lot_datahora").append((caixa != null) ? ", lot_caixaapoio)" : ")").append(" values (");

                bui.append(apoiado.getCodigoFilial());
                bui.append(", ").append(loteId);
                // apoiado.getCodigo fills con_codigo or pac_codigo, depending on the column chosen
                // above.
                bui.append(", ").append(apoiado.getCodigo()).append(", ").append(codigoLote);
                bui.append(", '").append(Funcoes.formataData("yyyy/MM/dd HH:mm:ss", dataLote)).append("'");
                if (caixa != null) {
                    bui.append(", '").append(textoSQL(caixa)).append("'");
                }
                bui.append(")");
                conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
            }

            // A single Calendar instant is used for every requisition in the lote. All of them
            // share the same billing date, billing time and req_datarequisicao.
            Calendar c = Calendar.getInstance();
            List<ParametroSet> paramRetornoRequisicoes = new ArrayList<>();
            // Insere as requisicoes
            for (ParametroSet paramReq : paramLote.getListParam("requisicoes")) {
                Long codigoRequisicao = Long.parseLong("0");
                String codigoRequisicaoApoio = paramReq.getString("codigoRequisicao");
                if (codigoRequisicaoApoio == null) {
                    codigoRequisicaoApoio = String.valueOf(paramReq.getLong("codigoRequisicao"));
                }
                String codigoMaeMultiguia = paramReq.getString("codigoMaeMultiguia");
                boolean novaRequisicao = true;

                // verificando se a requisicao ja existe
                // apenas se nao for apoio
                if (!apoio && codigoRequisicaoApoio != null) {
                    bui.setLength(0);
                    bui.append("select req_codigo from requisicao where req_codigoapoiado = '").append(textoSQL(codigoRequisicaoApoio)).append("' ");
                    bui.append(" and fil_codigo = ").append(filialString);

                    // This is reset for each requisition, so a convenio mapped for an earlier
                    // requisition does not carry over. When apoio is true it stays 0, and the lote
                    // convenio is used throughout.
                    codigoConvenioApoio = 0;
                    if (importaConvApoio && !paramReq.isNull("convenioApoiado")) {
                        codigoConvenioApoio = this.getConvenioApoio(apoiado.getCodigoFilial(), codigoConvenio, paramReq.getInt("convenioApoiado"));
                        bui.append(" and con_codigo = ").append(codigoConvenioApoio);
                    } else {
                        bui.append(" and con_codigo = ").append(codigoConvenio);
                    }
                    bui.append(" and req_excluida = false ");
                    rs = conexao.executeQuery(st, bui.toString());
                    if (rs.next()) {
                        codigoRequisicao = rs.getLong("req_codigo");
                        novaRequisicao = false;
                    }
                }

                if (novaRequisicao) {
                    codigoRequisicao = Long.parseLong(DBUtil.getSequencia(st, "requisicao", filialString));
                }

                // The forecast starts at the moment of import, and only later exam dates raise it.
                // For example, exams due on the 10th and the 12th give the 12th. It feeds
                // req_dataentregaprev and req_horaentregaprev.
                Date dataMaxPrevisao = c.getTime();
                double totalRequisicao = 0;

                if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    coleta = paramReq.getString("codigoColeta");
                    destino = paramReq.getString("codigoDestino");
                }

                // cont continues after the highest exr_ordem already stored, so appended exams
                // don't reuse an order number. For example, a stored maximum of 3 numbers new
                // exams 4, 5 and so on; a new requisition starts at 0.
                int cont = 0;
                List<String> insertExames = new ArrayList<>();
                bui.setLength(0);
                Statement stOrdem = conexao.getStatement();
                bui.append("select exr_ordem from examerequisicao a");
                bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                bui.append(" and a.req_codigo = ").append(codigoRequisicao).append(" order by exr_ordem desc limit 1");
                ResultSet rsOrdem = conexao.executeQuery(stOrdem, bui.toString());
                if (rsOrdem.next()) {
                    cont = rsOrdem.getInt("exr_ordem") + 1;
                }

                conexao.fecharStatement(stOrdem);

                for (ParametroSet paramEx : paramReq.getListParam("exames")) {
                    Statement st1 = conexao.getStatement();
                    Statement st2 = conexao.getStatement();
                    Statement st3 = conexao.getStatement();
                    Statement st4 = conexao.getStatement();

                    String codigoExame = paramEx.getString("codigoExame");
                    int codigoMaterial = paramEx.getInt("codigoMaterial");
                    String descricaoMaterial = paramEx.getString("descricaoMaterial");
                    // Whenever a mapped convenio is non-zero it replaces the lote convenio here.
                    // It does the same for the delivery date and for con_codigo in the requisicao
                    // insert, but not for the material flag in exr_matexterno.
                    DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filialString, (importaConvApoio && (codigoConvenioApoio != 0)) ? codigoConvenioApoio : codigoConvenio, st1);
                    if (dadosConvenio == null) {
                        throw new Exception("Não foi possível recuperar dados do convênio " + ((importaConvApoio && (codigoConvenioApoio != 0)) ? codigoConvenioApoio : codigoConvenio));
                    }

                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filialString, codigoMaterial, st1);
                    if (dadosMaterial == null) {
                        throw new Exception("Não foi possível recuperar dados do material " + codigoMaterial);
                    }

                    DadosExames dadosExame = ExameUtil.getDadosExame(filialString, codigoExame, dadosMaterial, st1);
                    if (dadosExame == null) {
                        String msg = "Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial;
                        throw new Exception(msg);
                    }

                    // The exam's values, CH and material values are read only after this call.
                    // getCodMetodo must parse as an integer, or the whole lote fails.
                    ExameUtil.calculaPrecoExame(filialString, dadosExame, dadosMaterial, dadosConvenio, false, false, false, codigoRequisicao.intValue(), null, Integer.parseInt(dadosExame.getCodMetodo()));

                    Date dataPrevisao = ExameUtil.calculaDataEntrega(filialString, dadosExame.getCodPrazo(), codigoExame, String.valueOf(codigoMaterial), String.valueOf((importaConvApoio && (codigoConvenioApoio != 0)) ? codigoConvenioApoio : codigoConvenio), st3);
                    if (dataPrevisao != null && dataPrevisao.after(dataMaxPrevisao)) {
                        dataMaxPrevisao = dataPrevisao;
                    }

                    totalRequisicao += dadosExame.getValorExame().doubleValue();

                    // The exam inserts are deferred until after this loop, so this check sees only
                    // rows stored before this requisition was processed. An exam already stored is
                    // logged and left out, but it still counts in totalRequisicao and in cont.
                    bui.setLength(0);
                    bui.append("select b.req_codigoapoiado from examerequisicao a");
                    bui.append(" join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
                    bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
                    bui.append(" and a.req_codigo = ").append(codigoRequisicao);
                    bui.append(" and a.exa_codigo = '").append(textoSQL(codigoExame)).append("' ");
                    bui.append(" and a.mco_codigo = ").append(codigoMaterial);

                    ResultSet rsEx = conexao.executeQuery(st4, bui.toString());
                    if (rsEx.next()) {
                        bui.setLength(0);
                        bui.append("Exame já incluído na requisição: Fil.").append(apoiado.getCodigoFilial()).append(" Req. ").append(codigoRequisicao);
                        bui.append(" Req. apoiado ").append(codigoRequisicaoApoio).append(" Exa.").append(codigoExame).append(" Mat. ").append(codigoMaterial);
                        logger.log(Level.INFO, bui.toString());
                    } else {
                        bui.setLength(0);
                        // The column list and the appended values must stay in the same order.
                        // exr_codigoapoiado is added only if the column exists, and its value is
                        // appended last, after custo simples.
                        bui.append("insert into examerequisicao (fil_codigo, req_codigo, exr_situacao, exr_vlrexame, exr_vlrchexame, ");
                        bui.append("exr_dataentregaprev, exr_vlrch, met_codigo, exa_codigo, mco_codigo, usr_codigo, exr_vlrmaterial, ");
                        bui.append("exr_data, exr_autorizar, exr_naofaturar, exr_ordem, ");
                        bui.append("exr_descricaomaterial, exr_excluido, exr_matexterno, ");
                        bui.append("exr_resposta, exr_volumediurese, exr_tempodiurese, exr_obs, exr_intervalojejum, exr_urgente, ");
                        bui.append("exr_codexameorigem, exr_codmatorigem, ");
                        bui.append("exr_guia, exr_deveguia, exr_dataguia, exr_validadeguia, exr_dataautorizacao, exr_datavalidadeautorizacao, exr_codAutorizacao, ");
                        bui.append("exr_custosimples ");
                        boolean exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
                        if (exr_codigoapoiado) {
                            bui.append(", exr_codigoapoiado");
                        }
                        bui.append(" ) values (");
                        bui.append(apoiado.getCodigoFilial()).append(", ");
                        bui.append(codigoRequisicao).append(", ");
                        // The exam starts in situation 'F'. The history row below records the same
                        // letter, and the two must stay equal.
                        bui.append("'").append("F").append("', ");
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame()))).append(", ");
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
                        if (dataPrevisao != null) {
                            bui.append("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataPrevisao)).append("', ");
                        } else {
                            bui.append("null, ");
                        }
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosConvenio.getCH()))).append(", ");
                        bui.append(dadosExame.getCodMetodo()).append(", ");
                        bui.append("'").append(textoSQL(codigoExame)).append("', ");
                        bui.append(codigoMaterial).append(", ");
                        bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                        bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorMaterial()))).append(", ");
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramReq.getDate("data"))).append(" ").append(textoSQL(paramReq.getString("hora"))).append("', ");
                        bui.append("false, ");
                        bui.append("false, ");
                        bui.append(cont).append(", ");
                        bui.append((Funcoes.textoVazio(descricaoMaterial)) ? "null" : "'" + textoSQL(descricaoMaterial) + "'");
                        bui.append(", ").append(excluida);
                        // The material is marked as external only when the local parameter is
                        // "true" and the lote convenio allows it.
                        bui.append(", ").append(Boolean.parseBoolean(ParametrosLocais.getParametro("marcaMaterialApoioComoExterno")) && getConvenioUtilizaMaterialApoioComoExterno(codigoConvenio));
                        bui.append(", '").append(textoSQL(paramEx.getString("resposta"))).append("'");
                        bui.append(", ").append(paramEx.getFloat("volumeDiurese"));

                        if (Funcoes.textoVazio(paramEx.getString("tempoDiurese"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(textoSQL(paramEx.getString("tempoDiurese"))).append("'");
                        }

                        if (Funcoes.textoVazio(paramEx.getString("obs"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(StringUtil.textoDB(paramEx.getString("obs"))).append("'");
                        }

                        if (Funcoes.textoVazio(paramEx.getString("tempoJejum"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(textoSQL(paramEx.getString("tempoJejum"))).append("'");
                        }
                        bui.append(",false");
                        if (Funcoes.textoVazio(paramEx.getString("codexameorigem"))) {
                            bui.append(", null");
                        } else {
                            bui.append(", '").append(textoSQL(paramEx.getString("codexameorigem"))).append("'");

                        }
                        if (paramEx.getInt("codmatorigem") == null) {
                            bui.append(", null ");
                        } else {
                            bui.append(", ").append(paramEx.getInt("codmatorigem"));
                        }
                        if (paramEx.getString("guia") != null) {
                            bui.append(", '").append(textoSQL(paramEx.getString("guia"))).append("' ");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getBoolean("deveGuia") != null) {
                            bui.append(", ").append(paramEx.getBoolean("deveGuia"));
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("dataGuia") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("dataGuia"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("validadeGuia") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("validadeGuia"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("dataAutorizacao") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("dataAutorizacao"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getDate("dataValidadeAutorizacao") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramEx.getDate("dataValidadeAutorizacao"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        if (paramEx.getString("codigoAutorizacao") != null) {
                            bui.append(", '").append(textoSQL(paramEx.getString("codigoAutorizacao"))).append("' ");
                        } else {
                            bui.append(", null");
                        }
                        
                        // This is appended as returned, with no quoting or limpaDecimal, and it
                        // fills exr_custosimples.
                        bui.append(","+requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterial, apoiado.getCodigoFilial()));
                        
                        if (paramEx.getString("codigoApoiado") != null && exr_codigoapoiado) {
                            bui.append(", '").append(textoSQL(paramEx.getString("codigoApoiado"))).append("' ");
                        } else if (exr_codigoapoiado) {
                            bui.append(", null");
                        }

                        bui.append(")");
                        insertExames.add(bui.toString());

                        bui.setLength(0);
                        bui.append("insert into examerequisicaosituacoes (fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo");
                        bui.append(", ers_situacao, ers_datahora) values (");
                        bui.append(apoiado.getCodigoFilial());
                        bui.append(", ").append(codigoRequisicao);
                        bui.append(", '").append(textoSQL(codigoExame)).append("'");
                        bui.append(", ").append(codigoMaterial);
                        bui.append(", '").append(StringUtil.textoDB(ParametrosLocais.getParametro("usuarioPadraoRMI"))).append("'");
                        bui.append(", '").append("F").append("'");
                        // The situation timestamp is the current moment, not the shared Calendar
                        // instant used for the requisition.
                        bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("'");
                        bui.append(")");
                        insertExames.add(bui.toString());
                    }

                    cont++;

                    conexao.fecharStatement(st1);
                    conexao.fecharStatement(st2);
                    conexao.fecharStatement(st3);
                    conexao.fecharStatement(st4);
                }

                // insere a requisicao			
                bui.setLength(0);
                // The columns depend on the filial type. "C"/"V" add patient and guide fields, and
                // "A" adds product fields. The values appended below follow the same branches and
                // order.
                bui.append("insert into requisicao (fil_codigo, req_codigo, col_codigo, des_codigo, con_codigo, med_uf, med_conselho, ");
                bui.append("med_crm, pac_codigo, req_data, req_dtfatura, req_dataentregaprev, req_total, req_totpago, ");
                bui.append("req_horaentregaprev, req_horafatura, req_hora, req_anomes, req_idade, req_senhaweb, usr_codigo, ");
                bui.append("est_codigo, req_vlracrescimo, req_acrescimo, req_vlrdesconto, req_desconto,  req_telacoleta, ");
                bui.append("req_datarequisicao, req_vlrmateriais, req_vlrexames, usr_codabertura, req_codigoapoiado, req_excluida, ");
                bui.append("req_dclinicos, req_obs");

                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(", req_gestante, req_dum, req_dumnaoinformado, req_neonato, req_altura, req_peso, ");
                    bui.append("req_guia, req_deveguia, req_matricula, req_validadeguia, sit_codigo");
                } else if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append(", req_urgente, ent_codigo, req_descricaoproduto, req_numeroregistroproduto");
                    bui.append(", req_numeroloteproduto, req_marcaproduto, req_lacreproduto, req_lacreprodutocontra");
                    bui.append(", req_lacreprodutocontraempresa, req_doctoreferenciaproduto, req_sanitariasproduto");
                    bui.append(", req_condicoesambproduto, req_procedimentocoletaproduto, req_tiporecebimentoproduto");
                    bui.append(", req_qtdeamostraproduto, req_qtdeunidadeproduto, unm_codigo, req_partidaproduto");
                    bui.append(", req_localcoletaproduto, req_nrsolicitacaoproduto, req_datavalidade, req_anoprpproduto");
                    bui.append(", req_cicloprpproduto, req_amostraprpproduto, req_amostrasupprpproduto");
                    bui.append(", req_horainicioturnoprpproduto, req_turnoprpproduto, req_linhaprpproduto");
                    bui.append(", req_volumeabateprpproduto, req_areaproduto, emb_codigo, req_datafabricacao");
                    bui.append(", req_temperaturacoletaproduto, req_temperaturarecebimento, req_horarecebimentoproduto");
                    bui.append(", req_horacoletaproduto, req_datacoletaproduto, req_datarecebimentoproduto");
                }
                bui.append(") values (");

                bui.append(apoiado.getCodigoFilial()).append(",");
                bui.append(codigoRequisicao).append(",");
                bui.append("'").append(textoSQL(coleta)).append("',");
                bui.append("'").append(textoSQL(destino)).append("',");
                // The convenio is fetched again with the same arguments used at the duplicate
                // lookup, so con_codigo matches the convenio that priced the exams.
                if (importaConvApoio && (codigoConvenioApoio != 0)) {
                    bui.append(getConvenioApoio(apoiado.getCodigoFilial(), codigoConvenio, paramReq.getInt("convenioApoiado"))).append(",");
                } else {
                    bui.append(codigoConvenio).append(",");
                }

                StringBuilder obsMed = null;
                // Sent physician data is stored only when importaMedico is on and verificaMedico
                // accepts it. Otherwise the default physician from local parameters is used. If
                // all four sent fields are present, they are kept as text in req_obs, for example
                // "Dados do Médico: X - Y - Z - W".
                if (importaMedico && verificaMedico(apoiado.getCodigoFilial(), paramReq.getString("medicoConselho"), paramReq.getString("medicoCrm"), paramReq.getString("medicoUf"))) {
                    bui.append("'").append(textoSQL(paramReq.getString("medicoUf"))).append("', ");
                    bui.append("'").append(textoSQL(paramReq.getString("medicoConselho"))).append("', ");
                    bui.append("'").append(textoSQL(paramReq.getString("medicoCrm"))).append("', ");
                } else {
                    if (importaMedico && !paramReq.isNull("medicoConselho") && !paramReq.isNull("medicoCrm") && !paramReq.isNull("medicoUf") && !paramReq.isNull("medicoNome")) {
                        obsMed = new StringBuilder("Dados do Médico: ");
                        obsMed.append(paramReq.getString("medicoConselho")).append(" - ");
                        obsMed.append(paramReq.getString("medicoCrm")).append(" - ");
                        obsMed.append(paramReq.getString("medicoUf")).append(" - ");
                        obsMed.append(paramReq.getString("medicoNome"));
                    }

                    bui.append("'").append(ParametrosLocais.getParametro("medicoUFPadraoRMI")).append("', ");
                    bui.append("'").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("', ");
                    bui.append("'").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI")).append("', ");
                }

                // Type "A" uses the apoiado code as the patient. Other types use the patient code
                // sent for the server.
                if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append(apoiado.getCodigo()).append(", ");
                } else {
                    bui.append(paramReq.getLong("codigoPacienteServidor")).append(", ");
                }

                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramReq.getDate("data"))).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
                bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
                bui.append("0, ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
                bui.append("'").append(textoSQL(paramReq.getString("hora"))).append("', ");
                // tipoIdade goes into req_anomes. A null value is stored as 'A'.
                if (paramReq.getString("tipoIdade") != null) {
                    bui.append("'").append(textoSQL(paramReq.getString("tipoIdade"))).append("', ");
                } else {
                    bui.append("'A', ");// usado para apoio se receber como nulo gravar A                    
                }
                bui.append(paramReq.getInt("idade")).append(", ");
                bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");

                // req_telacoleta is the inverse of excluida; req_excluida itself receives excluida
                // further on.
                bui.append((excluida) ? "false," : "true, ");

                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                // This is the key that the lookup for existing requisitions matches in later
                // lotes.
                bui.append("'").append(StringUtil.textoDB(codigoRequisicaoApoio)).append("',");
                bui.append(excluida).append(", ");

                if (!paramReq.isNull("dadosClinicos")) {
                    bui.append("'").append(StringUtil.textoDB(StringUtil.converteHtmlParaAcentos(paramReq.getString("dadosClinicos"), true))).append("', ");
                } else {
                    bui.append("null, ");
                }

                // req_obs is NULL only when there is neither sent obs nor physician text. With
                // both, the physician text comes first, then a newline, then the obs.
                if (paramReq.isNull("obs") && obsMed == null) {
                    bui.append("null, ");
                } else {
                    if (obsMed == null) {
                        obsMed = new StringBuilder(StringUtil.converteHtmlParaAcentos(paramReq.getString("obs"), true));
                    } else if (!paramReq.isNull("obs")) {
                        obsMed.append("\n").append(StringUtil.converteHtmlParaAcentos(paramReq.getString("obs"), true));
                    }
                    bui.append("'").append(StringUtil.textoDB(obsMed.toString())).append("', ");
                }

                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(paramReq.getBoolean("gestante")).append(", ");

                    if (paramReq.getDate("dum") != null) {
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramReq.getDate("dum"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    // dumNaoInformado is unboxed here, so it must be present for "C"/"V" filials.
                    // The same holds for urgente on type "A".
                    bui.append((paramReq.getBoolean("dumNaoInformado")) ? "true" : "false").append(", ");

                    bui.append(paramReq.getBoolean("neonato")).append(", ");

                    if (paramReq.isNull("altura")) {
                        bui.append("null, ");
                    } else {
                        bui.append(paramReq.getFloat("altura")).append(", ");
                    }

                    if (paramReq.isNull("peso")) {
                        bui.append("null").append(", ");
                    } else {
                        bui.append(paramReq.getFloat("peso")).append(", ");
                    }

                    bui.append((paramReq.isNull("guia")) ? "null" : "'" + textoSQL(paramReq.getString("guia")) + "'").append(", ");
                    bui.append((paramReq.isNull("deveGuia")) ? "null" : paramReq.getBoolean("deveGuia")).append(", ");
                    bui.append((paramReq.isNull("matricula")) ? "null" : "'" + textoSQL(paramReq.getString("matricula")) + "'").append(", ");
                    bui.append((paramReq.isNull("validade")) ? "null" : paramReq.getDate("validade")).append(", ");
                    // A situation that is null, empty or 0 is stored as NULL.
                    bui.append((paramReq.isNull("situacao") || Funcoes.textoVazio(paramReq.getString("situacao")) || paramReq.getInt("situacao") == 0) ? "null" : paramReq.getInt("situacao")).append(" ");
                } else if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append((paramReq.getBoolean("urgente")) ? "true" : "false").append(", ");
                    bui.append(paramReq.getInt("codigoResponsavel")).append(", ");

                    ParametroSet paramPrd = paramReq.getParametroSet("produto");
                    bui.append("'").append(textoSQL(paramPrd.getString("descricao"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("registro"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lote"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("marca"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lacre"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lacreContraprova"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("lacreContraprovaEmpresa"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("documento"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("sanitarias"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("condicoes"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("procedimento"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("tipoRecebimento"))).append("', ");
                    bui.append(paramPrd.getInt("qtAmostras")).append(", ");
                    bui.append(paramPrd.getDouble("qtUnidade")).append(", ");

                    if (!Funcoes.textoVazio(paramPrd.getString("codigoUnidade"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("codigoUnidade"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }
                    bui.append("'").append(textoSQL(paramPrd.getString("partida"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("localColeta"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("solicitacao"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("dataValidade"))).append("', ");

                    // A year of zero or less is stored as NULL; the packaging code below follows
                    // the same rule.
                    if (paramPrd.getInt("anoPRP") > 0) {
                        bui.append(paramPrd.getInt("anoPRP")).append(", ");
                    } else {
                        bui.append("null, ");
                    }

                    bui.append("'").append(textoSQL(paramPrd.getString("cicloPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("amostraPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("amostraSupervisaoPRP"))).append("', ");

                    if (!Funcoes.textoVazio(paramPrd.getString("horaTurnoPRP"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("horaTurnoPRP"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }
                    bui.append("'").append(textoSQL(paramPrd.getString("turnoPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("linhaPRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("volumeAbatePRP"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("area"))).append("', ");

                    if (paramPrd.getInt("codigoEmbalagem") > 0) {
                        bui.append(paramPrd.getInt("codigoEmbalagem")).append(", ");
                    } else {
                        bui.append("null, ");
                    }

                    bui.append("'").append(textoSQL(paramPrd.getString("dataFabricacao"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("temperaturaColeta"))).append("', ");
                    bui.append("'").append(textoSQL(paramPrd.getString("temperaturaRecebimento"))).append("', ");

                    if (!Funcoes.textoVazio(paramPrd.getString("horaRecebimento"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("horaRecebimento"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    if (!Funcoes.textoVazio(paramPrd.getString("horaColeta"))) {
                        bui.append("'").append(textoSQL(paramPrd.getString("horaColeta"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    if (paramPrd.getDate("dataColeta") != null) {
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramPrd.getDate("dataColeta"))).append("', ");
                    } else {
                        bui.append("null, ");
                    }

                    if (paramPrd.getDate("dataRecebimento") != null) {
                        bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", paramPrd.getDate("dataRecebimento"))).append("'");
                    } else {
                        bui.append("null");
                    }
                }
                bui.append(")");

                // se for do apoio inclui toda requisicao                    
                // se for do apoiado inclui apenas se a requisicao for nova
                if (apoio || novaRequisicao) {
                    /**
                     * ********************************** IMPORTAÇÃO REQUISIÇÕES *********************************************
                     */
                    logger.log(Level.INFO, bui.toString());
                    conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
                    
                    // Only inserted requisitions join a multiguia group. A code already in the
                    // group is not added twice.
                    if (!Funcoes.textoVazio(codigoMaeMultiguia)) {
                        if (mapMultiguias.containsKey(codigoMaeMultiguia)) {
                            if (!mapMultiguias.get(codigoMaeMultiguia).contains(String.valueOf(codigoRequisicao))) {
                                mapMultiguias.get(codigoMaeMultiguia).add(String.valueOf(codigoRequisicao));
                            }
                        } else {
                            ArrayList<String> req = new ArrayList<>();
                            req.add(String.valueOf(codigoRequisicao));
                            mapMultiguias.put(codigoMaeMultiguia, req);
                        }
                    }
                }

                bui.setLength(0);
                bui.append("insert into loteapoiorequisicao(fil_codigo, lot_id, req_codigo");
                bui.append(") values (");

                bui.append(apoiado.getCodigoFilial());
                bui.append(", ").append(loteId);
                bui.append(", ").append(codigoRequisicao);
                bui.append(")");
                conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);

                /**
                 * ************************************************* GRAVAÇÃO DOS EXAMES ******************************************************
                 */
                for (String s : insertExames) {
                    logger.log(Level.INFO, s);
                    conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, s, true);
                }

                /**
                 * ************************************************** VALOR DA REQUISIÇÃO ****************************************************
                 */
                if (!novaRequisicao) {
                    bui.delete(0, bui.length());
                    bui.append("select sum(exr_vlrexame) as soma from examerequisicao ");
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    bui.append(" and req_codigo = ").append(codigoRequisicao);

                    logger.log(Level.INFO, bui.toString());
                    rs = conexao.executeQuery(st, bui.toString());
                    double valor = 0;
                    if (rs.next()) {
                        valor = rs.getDouble("soma");
                    }
                    rs.close();

                    bui.delete(0, bui.length());
                    bui.append("update requisicao set req_total = ").append(Funcoes.limpaDecimal(String.valueOf(valor)));
                    bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
                    bui.append(" and req_codigo = ").append(codigoRequisicao);

                    logger.log(Level.INFO, bui.toString());
                    conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
                }

                Statement stRemedios = conexao.getStatement();
                ArrayList<String> listaExamesEtiqueta = new ArrayList<>();
                // Materials are aligned by index with listaExamesEtiqueta. This includes every
                // exam sent, even those skipped as already stored.
                int materiaisArray[] = new int[paramReq.getListParam("exames").size()];

                for (ParametroSet paramEx : paramReq.getListParam("exames")) {
                    String codigoExame = paramEx.getString("codigoExame");
                    int codigoMaterial = paramEx.getInt("codigoMaterial");

                    ExportaFiliais.gravaRequisicao(apoiado.getCodigoFilial(), codigoRequisicao, codigoExame, codigoMaterial, "I", "I", st);

                    listaExamesEtiqueta.add(codigoExame);
                    // size() - 1 is the index of the exam just added, which keeps both lists
                    // parallel.
                    materiaisArray[listaExamesEtiqueta.size() - 1] = codigoMaterial;
                }
                stRemedios.close();

                Statement st1 = conexao.getStatement();
                Statement st2 = conexao.getStatement();
                Statement st3 = conexao.getStatement();

                // Medications are optional; a missing list adds none.
                if (paramReq.getListParam("medicamentos") != null) {
                    for (ParametroSet paramMed : paramReq.getListParam("medicamentos")) {
                        bui.setLength(0);
                        bui.append("insert into requisicaomedicamento(");
                        bui.append("fil_codigo, req_codigo, mto_codigo, rem_dosagem, rem_datadose, rem_horadose");
                        bui.append(") values (");

                        bui.append(apoiado.getCodigoFilial());
                        bui.append(", ").append(codigoRequisicao);
                        bui.append(", ").append(paramMed.getInt("codigoMedicamento"));
                        bui.append(", '").append(textoSQL(paramMed.getString("dosagem"))).append("'");

                        if (paramMed.getDate("dataDosagem") != null) {
                            bui.append(", '").append(Funcoes.formataData("MM/dd/yyyy", paramMed.getDate("dataDosagem"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        // The dose time is written only if verificaHora accepts it; otherwise it
                        // is NULL.
                        if (Funcoes.verificaHora(paramMed.getString("horaDosagem"))) {
                            bui.append(", '").append(textoSQL(paramMed.getString("horaDosagem"))).append("'");
                        } else {
                            bui.append(", null");
                        }

                        bui.append(")");
                        conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st, bui.toString(), true);
                    }
                }

                /**
                 * ************************************************ EXPORTA WEB **********************************************************
                 */
                logger.log(Level.INFO, "Exportando Web");
                Util.exportaWebRequisicao(filialString, String.valueOf(codigoRequisicao), st1, st2, true);
                ParametroSet paramRetornoReq = new ParametroSet();
                // The code the sender used for its own requisition must parse as a long. Otherwise
                // the exception aborts the whole lote and goes to anulaSQL.
                paramRetornoReq.setLong("codigo", Long.parseLong(codigoRequisicaoApoio));
                paramRetornoReq.setLong("codigoServidor", codigoRequisicao);

                /**
                 * *********************************** GERAR ETIQUETA ********************************************************
                 */
                logger.log(Level.INFO, "Obtendo etiquetas");
                // This is null when the requisition has no exams.
                String[] examesArray = (listaExamesEtiqueta.isEmpty()) ? null : StringUtil.implode(listaExamesEtiqueta, ",").split(",");

                DadosImpressao dados = new DadosImpressao();
                dados.setFilial(filialString);
                dados.setRequisicao(String.valueOf(codigoRequisicao));
                dados.setExames(examesArray);
                dados.setMateriais(materiaisArray);
                dados.setStatament1(st1);
                dados.setStatament2(st2);
                dados.setStatament3(st3);
                // The apoiado code is updated through the label data only when the requisition
                // uses labels.
                dados.setAtualizarCodigoApoiado(!semEtiquetas);
                dados.setListExames(paramReq.getListParam("exames"));
                dados.setEnviarEtiquetaCodigoApoio(isEnviarEtiquetaApoio);
                dados.setGerarInterface(gerarInterface);

                // Labels are always generated, but they are returned to the sender only when
                // semEtiquetas is false.
                String etiquetas = Impressao.getEtiquetaColetaApoio(dados);

                if (!semEtiquetas) {
                    etiquetas = StringUtil.parseEtiqueta(etiquetas);
                    paramRetornoReq.setString("etiqueta", etiquetas);
                }

                logger.log(Level.INFO, "semEtiquetas = " + semEtiquetas);
                paramRetornoRequisicoes.add(paramRetornoReq);

                conexao.fecharStatement(st1);
                conexao.fecharStatement(st2);
                conexao.fecharStatement(st3);
            }

            // This runs once for the whole lote, after every requisition has been inserted.
            relacionaMultiguia(conexao.getStatement(), mapMultiguias, filialString);

            logger.log(Level.INFO, "importado lote:" + loteId);
            // The return lists, for each requisition, the sender's code, the server code and, when
            // wanted, the labels, plus the lot_id.
            paramRetorno.setListParam("requisicoes", paramRetornoRequisicoes);
            paramRetorno.setInt("lote", loteId);

            // This is reached only after every requisition and the multiguia relation succeed. Any
            // exception skips it and calls anulaSQL instead.
            conexao.arquivaSQL();
        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
                logger.log(Level.INFO, "Sql Anulado", ex);
            } catch (Exception e) {
                logger.log(Level.INFO, "Erro ao anular Sql.");
            }
            // The original exception is rethrown even if anulaSQL itself fails.
            throw ex;
        } finally {
            // The shared statement is closed on every path, including failure.
            conexao.fecharStatement(st);
        }
        return paramRetorno;
    }

    /**
     * Null passes through unchanged. Appending null inside quotes gives the text null, not SQL
     * NULL, so fields that must be NULL are tested before calling.
     */
    private static String textoSQL(String valor) {
        return valor == null ? null : StringUtil.textoDB(valor);
    }

}
