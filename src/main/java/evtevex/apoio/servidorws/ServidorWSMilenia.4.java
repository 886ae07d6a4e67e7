package evtevex.apoio.servidorws;

import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ServidorWSMilenia implements IServidorWS {
    /**
     * Conexao com o banco de dados *
     */
    Conexao conexao = null;

    private RequisicaoService requisicaoService = new RequisicaoService();

    /**
     * Cria um lote de requisicoes recebidas pelo laboratorio de apoio
     * @param chave chave de acesso, com filial e convenio
     * @param parametros Conjunto de parametros
     * @return xml de retorno com as requisicoes criadas, ou a mensagem de erro
     */
    private String criarLoteVersao1_1(String chave, String[] parametros) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        boolean semEtiquetas = false;
        String codigoLote = "";
        String dataLote = "";
        String[] requisicoes = {};
        String destino = "";
        String coleta = "";
        XMLStringBuilder xml = new XMLStringBuilder();
        // Lendo os parametros passados
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("lote")) {
                codigoLote = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("data")) {
                dataLote = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicoes")) {
                requisicoes = StringUtil.getValores(StringUtil.getValor(s, "valor"), "requisicao", true);
            }
        }
        // Nao existem requisicoes para atender!
        if (requisicoes.length == 0) {
            escreverLog("Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Nenhuma requisicao localizada");
            return "<erro> Erro ao receber lote do convênio</erro>";
        }
        // Validando os valores numericos recebidos...
        if (!Funcoes.textoVazio(codigoLote) && !Funcoes.isNumeric(codigoLote)) {
            escreverLog("Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Codigo de lote invalido");
            return "<erro> Erro ao receber lote do convênio</erro>";
        }
        for (String r : requisicoes) {
            if (!Funcoes.isNumeric(StringUtil.getValor(r, "paciente"))
                    || !Funcoes.isNumeric(StringUtil.getValor(r, "idade"))) {
                escreverLog("Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Dados de requisicao invalidos");
                return "<erro> Erro ao receber lote do convênio</erro>";
            }
        }
        String hora = Funcoes.formataData("HH:mm:ss", new Date());
        escreverLog("Recebendo " + requisicoes.length + " requisicoes do convenio " + convenio + " na filial " + filial + " no lote " + codigoLote);
        Statement st = conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            // Obtendo os dados do convenio
            buf.append("select con_apoiosemetiqueta, des_codigo, col_codigo from convenios where fil_codigo = ");
            buf.append(filial);
            buf.append(" and con_codigo = ");
            buf.append(convenio);
            ResultSet rs = conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
                destino = rs.getString("des_codigo");
                coleta = rs.getString("col_codigo");
            }
            // Se o lote ja existir, nao precisa criar...
            boolean criarLote = true;
            String loteId = "";
            if (!Funcoes.textoVazio(codigoLote)) {
                // Procurando se o lote ja existe!
                buf.delete(0, buf.length());
                buf.append("select lot_codigo, lot_id from loteapoio where fil_codigo = ");
                buf.append(filial);
                buf.append(" and con_codigo = ");
                buf.append(convenio);
                buf.append(" and lot_codigo = ");
                buf.append(codigoLote);
                rs = conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    criarLote = false;
                    loteId = rs.getString("lot_id");
                } else {
                    criarLote = true;
                    loteId = DBUtil.getSequencia(st, "loteapoio", filial);
                }
            }
            // O lote precisa ser criado (recebimento de lote novo)...
            if (criarLote) {
                buf.delete(0, buf.length());
                buf.append("insert into loteapoio(fil_codigo, lot_id, con_codigo, lot_codigo, lot_datahora) values (");
                buf.append(filial);
                buf.append(", ");
                buf.append(loteId);
                buf.append(", ");
                buf.append(convenio);
                buf.append(", ");
                buf.append(codigoLote);
                buf.append(", '");
                buf.append(StringUtil.textoDB(dataLote) + " " + hora);
                buf.append("')");
                escreverLog(buf.toString());
                conexao.executeUpdate(filial, st, buf.toString(), true);
                escreverLog("Lote criado com sucesso");
            }
            // Inicializando a resposta...
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");
            // Listando as requisicoes...
            StringBuilder bui = new StringBuilder();
            Calendar c = Calendar.getInstance();
            for (String r : requisicoes) {
                // Gerando um novo codigo de requisicao
                String codigoRequisicao = DBUtil.getSequencia(st, "requisicao", filial);
                // Os dados comuns a requisicao...
                String dataRequisicao = StringUtil.getValor(r, "data");
                String codigoRequisicaoApoio = StringUtil.getValor(r, "codigo");
                String[] exames = StringUtil.getValores(StringUtil.getValor(r, "exames"), "exame", true);
                Date dataMaxPrevisao = c.getTime();
                double totalRequisicao = 0;
                int cont = 0;
                ArrayList<String> insertExames = new ArrayList<String>();
                // Calculando os exames da requisicao...
                for (String exame : exames) {
                    Statement st1 = conexao.getStatement();
                    Statement st3 = conexao.getStatement();
                    // Dados do exame...
                    String codigoExame = StringUtil.getValor(exame, "codigoExame");
                    String codigoMaterial = StringUtil.getValor(exame, "codigoMaterial");
                    String descricaoMaterial = StringUtil.getValor(exame, "descricaoMaterial");
                    // Dados do convenio...
                    DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st1);
                    if (dadosConvenio == null) {
                        return "<erro>Não foi possível recuperar dados do convênio " + convenio + " </erro>";
                    }
                    // Dados do material...
                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st1);
                    if (dadosMaterial == null) {
                        return "<erro>Não foi possível recuperar dados do material " + codigoMaterial + " </erro>";
                    }
                    // Dados do exame...
                    DadosExames dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st1);
                    if (dadosExame == null) {
                        return "<erro>Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial + " </erro>";
                    }
                    ExameUtil.calculaPrecoExame(filial, dadosExame, dadosMaterial, dadosConvenio, false, false, false, Integer.parseInt(codigoRequisicao), null, Integer.parseInt(dadosExame.getCodMetodo()));
                    Date dataPrevisao = ExameUtil.calculaDataEntrega(filial, dadosExame.getCodPrazo(), codigoExame, codigoMaterial, convenio, st3);
                    if (dataPrevisao != null && dataPrevisao.after(dataMaxPrevisao)) {
                        dataMaxPrevisao = dataPrevisao;
                    }
                    totalRequisicao += dadosExame.getValorExame().doubleValue();
                    // Inserindo o exame na requisicao...
                    bui.setLength(0);
                    bui.append("insert into examerequisicao (fil_codigo, req_codigo, exr_situacao, exr_vlrexame, exr_vlrchexame, exr_dataentregaprev, ");
                    bui.append("exr_vlrch, met_codigo, exa_codigo, mco_codigo, usr_codigo, exr_vlrmaterial, exr_data, exr_autorizar, exr_naofaturar, exr_ordem, ");
                    bui.append("exr_valorcusto, exr_valoruco, exr_valorporte, exr_porte, exr_descricaomaterial, exr_excluido, exr_custosimples) values (");
                    bui.append(filial).append(", ");
                    bui.append(codigoRequisicao).append(", ");
                    bui.append("'").append("F").append("', ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
                    bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataPrevisao)).append("', ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
                    bui.append(dadosExame.getCodMetodo()).append(", ");
                    bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
                    bui.append(codigoMaterial).append(", ");
                    bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorMaterial()))).append(", ");
                    bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
                    bui.append("false").append(", ");
                    bui.append("false").append(", ");
                    bui.append(cont).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getPorte()))).append(", ");
                    bui.append(Funcoes.textoVazio(descricaoMaterial) ? "null" : "'" + StringUtil.textoDB(descricaoMaterial) + "'");
                    bui.append(", ").append("false").append(",");
                    bui.append(requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterial, filial));
                    bui.append(")");
                    insertExames.add(bui.toString());
                    // Inserindo o historico de situacao do exame...
                    bui.setLength(0);
                    bui.append("insert into examerequisicaosituacoes(fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo, ers_situacao, ers_datahora) values (");
                    bui.append(filial).append(", ");
                    bui.append(codigoRequisicao).append(", ");
                    bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
                    bui.append(codigoMaterial).append(", ");
                    bui.append("'").append(StringUtil.textoDB(ParametrosLocais.getParametro("usuarioPadraoRMI"))).append("', ");
                    bui.append("'").append("F").append("', ");
                    bui.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("')");
                    insertExames.add(bui.toString());
                    cont++;
                }
                // Calculando o cabecalho...
                bui.setLength(0);
                bui.append("insert into requisicao (fil_codigo, req_codigo, col_codigo, des_codigo, con_codigo, med_uf, med_conselho, med_crm, ");
                bui.append("pac_codigo, req_data, req_dtfatura, req_dataentregaprev, req_total, req_totpago, req_horaentregaprev, req_horafatura, req_hora, ");
                bui.append("req_anomes, req_idade, req_senhaweb, usr_codigo, est_codigo, req_vlracrescimo, req_acrescimo, req_vlrdesconto, req_desconto, ");
                bui.append("req_telacoleta, req_datarequisicao, req_vlrmateriais, req_vlrexames, usr_codabertura, req_codigoapoiado, req_excluida) values (");
                bui.append(filial).append(",");
                bui.append(codigoRequisicao).append(",");
                bui.append("'").append(coleta).append("',");
                bui.append("'").append(destino).append("',");
                bui.append(convenio).append(",");
                bui.append("'").append(ParametrosLocais.getParametro("medicoUFPadraoRMI")).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI")).append("', ");
                bui.append(StringUtil.getValor(r, "paciente")).append(", "); // paciente
                bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
                bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
                // Valor total pago
                bui.append("0, ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
                // Mantendo a hora da requisicao recebida...
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "hora"))).append("', ");
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "tipoIdade"))).append("', "); // idade
                bui.append(StringUtil.getValor(r, "idade")).append(", "); // idade
                bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("false").append(", ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                bui.append("'").append(StringUtil.textoDB(codigoRequisicaoApoio)).append("'");
                bui.append(", false)");
                escreverLog(bui.toString());
                conexao.executeUpdate(filial, st, bui.toString(), true);
                bui.setLength(0);
                bui.append("insert into loteapoiorequisicao(fil_codigo, lot_id, req_codigo) values (");
                bui.append(filial);
                bui.append(", ");
                bui.append(loteId);
                bui.append(", ");
                bui.append(codigoRequisicao);
                bui.append(")");
                escreverLog(bui.toString());
                conexao.executeUpdate(filial, st, bui.toString(), true);
                // Inserindo os exames da requisicao...
                for (String s : insertExames) {
                    escreverLog(s);
                    conexao.executeUpdate(filial, st, s, true);
                }
                // Adicionando nas tabelas auxiliares...
                for (String exame : exames) {
                    String codigoExame = Util.getCodigoXML(exame, "codigo");
                    String codigoMaterial = Util.getCodigoXML(exame, "material");
                    if (!Funcoes.textoVazio(codigoExame) &&
                            Funcoes.isNumeric(codigoMaterial)) {
                        ExportaFiliais.gravaRequisicao(Integer.parseInt(filial),
                                Long.parseLong(codigoRequisicao),
                                codigoExame,
                                Integer.parseInt(codigoMaterial),
                                "I",
                                "I",
                                conexao.getStatement()
                        );
                    }
                }
                Util.exportaWebRequisicao(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(), true);
                // Gravando dados no retorno...
                xml.abrir("requisicao");
                xml.escrever("codigo", codigoRequisicaoApoio);
                xml.escrever("codigoEvtevex", codigoRequisicao);
                String etiquetas = Impressao.getEtiquetaColetaApoio(
                        filial, codigoRequisicao, conexao.getStatement(),
                        conexao.getStatement(), conexao.getStatement(),
                        true);
                if (!semEtiquetas) {
                    xml.escrever("etiqueta", StringUtil.textoXML(etiquetas));
                }
                xml.fechar("requisicao");
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            conexao.arquivaSQL();
        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e1) {
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for (StackTraceElement s : ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return tmp.toString();
        }
        return montaXmlRetorno("1.1", "criarLote", xml.getXML());
    }

    /**
     * Envia os exames de uma requisicao recebida em um lote de laboratório de apoio
     * @param chave chave de acesso, com filial e convenio
     * @param parametros Conjunto de parametros
     * @return Uma string xml com a informação do método
     */
    private String getRequisicao(String chave, String[] parametros) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String requisicao = "";
        Statement st = conexao.getStatement();
        // Lendo o parametro passado
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicao")) {
                requisicao = StringUtil.getValor(s, "valor");
            }
        }
        escreverLog("Obtendo informacoes de requisicao para o convenio " + convenio + " na filial " + filial);
        if (!Funcoes.isNumeric(requisicao)) {
            return "<erro>Código de requisição inválido</erro>";
        }
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            buf.append("select exa_codigo, mco_codigo, exr_situacao from examerequisicao where ");
            buf.append("fil_codigo = ").append(filial).append(" and ");
            buf.append("req_codigo = ").append(requisicao).append(" and (");
            buf.append("exr_situacao = '").append("C").append("' or ");
            buf.append("exr_situacao = '").append("I").append("' or ");
            buf.append("exr_situacao = '").append("E").append("'");
            if (!ParametrosGerais.getConferencia()) {
                buf.append(" or exr_situacao = '").append("L").append("'");
            }
            buf.append(")");
            buf.append(" and exr_excluido = false ");
            escreverLog(buf.toString());
            ResultSet rs = null;
            try {
                rs = st.executeQuery(buf.toString());
                xml.abrir("parametros");
                xml.escrever("nome", "exames");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                while (rs.next()) {
                    xml.abrir("examerequisicao");
                    xml.escrever("codigo", rs.getString("exa_codigo"));
                    xml.escrever("material", rs.getString("mco_codigo"));
                    xml.fechar("examerequisicao");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
            xml.fechar("valor");
            xml.fechar("parametros");
            conexao.fecharStatement(st);
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }
        return this.montaXmlRetorno("1.0", "getRequisicao", xml.getXML());
    }

}
