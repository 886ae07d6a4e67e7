package evtevex.apoio.servidorws;

import evtevex.apoio.util.Util;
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ServidorWSMilenia implements IServidorWS
{
    Conexao conexao = null;

    private RequisicaoService requisicaoService = new RequisicaoService();

    private String valorNumerico( String valor )
    {
        if ( !Funcoes.isNumeric(valor) )
            throw new IllegalArgumentException("Valor numérico inválido: " + valor);
        return valor;
    }

    private String criarLoteVersao1_0( String chave,
                                       String [] parametros )
    {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        boolean semEtiquetas = false;
        String codigoLote = "";
        String dataLote = "";
        String [] requisicoes = new String[0];

        String destino = "";
        String coleta = "";
        XMLStringBuilder xml = new XMLStringBuilder();
        for ( String s : parametros )
        {
            if ( StringUtil.getValor(s, "nome").equalsIgnoreCase("lote") )
                codigoLote = StringUtil.getValor(s, "valor");
            else if ( StringUtil.getValor(s, "nome").equalsIgnoreCase("data") )
                dataLote = StringUtil.getValor(s, "valor");
            else if ( StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicoes") )
                requisicoes = StringUtil.getValores(StringUtil.getValor(s, "valor"), "requisicao", true);
        }

        if ( requisicoes.length == 0 )
        {
            escreverLog("Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Nenhuma requisicao localizada");
            return "<erro> Erro ao receber lote do convênio</erro>";
        }

        // Gera a hora atual
        String hora = Funcoes.formataData("HH:mm:ss", new Date());
        escreverLog("Recebendo " + requisicoes.length + " requisicoes do convenio " + convenio + " na filial " + filial + " no lote " + codigoLote);

        Statement st = conexao.getStatement();
        try
        {
            StringBuilder buf = new StringBuilder();

            // Busca configuração do convênio
            buf.append("select con_apoiosemetiqueta, des_codigo, col_codigo from convenios where fil_codigo = ");
            buf.append(filial);
            buf.append(" and con_codigo = ");
            buf.append(convenio);

            ResultSet rs = conexao.executeQuery(st, buf.toString());
            if ( rs.next() )
            {
                semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
                destino = rs.getString("des_codigo");
                coleta = rs.getString("col_codigo");
            }

            boolean criarLote = true;
            String loteId = "";
            // Verifica se o lote veio com algum código
            if ( !Funcoes.textoVazio(codigoLote) )
            {
                // Verifica se o lote já existe na base do apoio
                buf.delete(0, buf.length());
                buf.append("select lot_codigo, lot_id from loteapoio where fil_codigo = ");
                buf.append(filial);
                buf.append(" and con_codigo = ");
                buf.append(convenio);
                buf.append(" and lot_codigo = ");
                buf.append(valorNumerico(codigoLote));

                rs = conexao.executeQuery(st, buf.toString());
                if ( rs.next() )
                {
                    criarLote = false;
                    loteId = rs.getString("lot_id");
                }
                else
                {
                    criarLote = true;
                    loteId = DBUtil.getSequencia(st, "loteapoio", filial);
                }
            }
            if ( criarLote )
            {
                // Grava o novo lote
                buf.delete(0, buf.length());
                buf.append("insert into loteapoio(fil_codigo, lot_id, con_codigo, lot_codigo, lot_datahora) values (");
                buf.append(filial);
                buf.append(", ");
                buf.append(loteId);
                buf.append(", ");
                buf.append(convenio);
                buf.append(", ");
                buf.append(valorNumerico(codigoLote));
                buf.append(", '");
                buf.append(StringUtil.textoDB(dataLote + " " + hora));
                buf.append("')");

                escreverLog(buf.toString());
                conexao.executeUpdate(filial, st, buf.toString(), true);

                escreverLog("Lote criado com sucesso");
            }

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

            StringBuilder bui = new StringBuilder();
            Calendar c = Calendar.getInstance();
            for ( String r : requisicoes )
            {
                String codigoRequisicao = DBUtil.getSequencia(st, "requisicao", filial);
                String dataRequisicao = StringUtil.getValor(r, "data");
                String codigoRequisicaoApoio = StringUtil.getValor(r, "codigo");
                String [] exames = StringUtil.getValores(StringUtil.getValor(r, "exames"), "examerequisicao", true);

                Date dataMaxPrevisao = c.getTime();
                double totalRequisicao = 0;
                int cont = 0;
                ArrayList<String> insertExames = new ArrayList<>();

                // Monta os comandos dos exames da requisição do convênio
                for ( String exame : exames )
                {
                    Statement st1 = conexao.getStatement();
                    Statement st3 = conexao.getStatement();

                    String codigoExame = StringUtil.getValor(exame, "codigo");
                    String codigoMaterial = StringUtil.getValor(exame, "material");

                    DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st1);
                    if ( dadosConvenio == null )
                    {
                        return "<erro>Não foi possível recuperar dados do convênio " + convenio + " </erro>";
                    }

                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st1);
                    if ( dadosMaterial == null )
                    {
                        return "<erro>Não foi possível recuperar dados do material " + codigoMaterial + " </erro>";
                    }

                    DadosExames dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st1);
                    if ( dadosExame == null )
                    {
                        return "<erro>Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial + " </erro>";
                    }
                    ExameUtil.calculaPrecoExame(filial,
                        dadosExame,
                        dadosMaterial,
                        dadosConvenio,
                        false,
                        false,
                        false,
                        Integer.parseInt(codigoRequisicao),
                        null,
                        Integer.parseInt(dadosExame.getCodMetodo()));

                    Date dataPrevisao = ExameUtil.calculaDataEntrega(filial, dadosExame.getCodPrazo(), codigoExame, codigoMaterial, convenio, st3);

                    if ( (dataPrevisao != null) && dataPrevisao.after(dataMaxPrevisao) )
                    {
                        dataMaxPrevisao = dataPrevisao;
                    }

                    totalRequisicao += dadosExame.getValorExame().doubleValue();

                    bui.setLength(0);
                    bui.append("insert into examerequisicao (fil_codigo, req_codigo, exr_situacao, exr_vlrexame, exr_vlrchexame, exr_dataentregaprev, ");
                    bui.append("exr_vlrch, met_codigo, exa_codigo, mco_codigo, usr_codigo, exr_vlrmaterial, exr_data, exr_autorizar, exr_naofaturar, exr_ordem, ");
                    bui.append("exr_valorcusto, exr_valoruco, exr_valorporte, exr_porte, exr_excluido, exr_urgente, exr_custosimples) values (");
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
                    bui.append("false, ");
                    bui.append("false, ");
                    bui.append(cont).append(", ");

                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte()))).append(", ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getPorte())));
                    bui.append(", false, false,");

                    bui.append(requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterial, filial)).append(")");

                    // Adiciona comando à lista de inserts
                    insertExames.add(bui.toString());

                    // Gera o comando da situação do exame
                    bui.setLength(0);
                    bui.append("insert into examerequisicaosituacoes(fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo, ers_situacao, ers_datahora) values (");
                    bui.append(filial).append(", ");
                    bui.append(codigoRequisicao).append(", ");
                    bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
                    bui.append(codigoMaterial).append(", ");
                    bui.append("'").append(StringUtil.textoDB(ParametrosLocais.getParametro("usuarioPadraoRMI"))).append("', ");
                    bui.append("'").append("F").append("', ");
                    bui.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("')");

                    // Adiciona comando à lista de inserts
                    insertExames.add(bui.toString());

                    cont++;
                }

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
                bui.append(valorNumerico(StringUtil.getValor(r, "paciente"))).append(", ");
                bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
                bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
                bui.append("0, ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "hora"))).append("', ");
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "tipoIdade"))).append("', ");
                bui.append(valorNumerico(StringUtil.getValor(r, "idade"))).append(", ");
                bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("0, ");
                bui.append("false, ");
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

                for ( String s : insertExames )
                {
                    escreverLog(s);
                    conexao.executeUpdate(filial, st, s, true);
                }

                // Grava informações do exame e material para exportação às filiais
                for ( String exame : exames )
                {
                    String codigoExame = Util.getCodigoXML(exame, "codigo");
                    String codigoMaterial = Util.getCodigoXML(exame, "material");

                    if ( !Funcoes.textoVazio(codigoExame) && Funcoes.isNumeric(codigoMaterial) )
                    {
                        ExportaFiliais.gravaRequisicao(Integer.parseInt(filial), Long.parseLong(codigoRequisicao), codigoExame, Integer.parseInt(codigoMaterial), "I", "I", conexao.getStatement());
                    }
                }

                // Exporta para a web
                Util.exportaWebRequisicao(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(), true);

                xml.abrir("requisicao");
                xml.escrever("codigo", codigoRequisicaoApoio);
                xml.escrever("codigoEvtevex", codigoRequisicao);

                String etiquetas = Impressao.getEtiquetaColetaApoio(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(), conexao.getStatement(), true);

                if ( !semEtiquetas )
                    xml.escrever("etiqueta", StringUtil.textoXML(etiquetas));

                xml.fechar("requisicao");
            }

            xml.fechar("valor");

            xml.fechar("parametro");
            xml.fechar("parametros");

            conexao.arquivaSQL();
        }
        catch ( Exception ex )
        {
            try
            {
                conexao.anulaSQL();
            }
            catch ( Exception e )
            {

            }

            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for ( StackTraceElement s : ex.getStackTrace() )
                tmp.append(s.toString()).append("\n");

            return tmp.toString();
        }

        return montaXmlRetorno("1.0", "criarLote", xml.getXML());
    }
}
