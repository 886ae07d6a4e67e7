/*
 * Builds a printed report of the exams in one external lot, and checks the remote server set up
 * for an external lab. imprimirRelatorio runs one query for the lot. For each exam row it reads
 * the lab's exam and material codes from that row's XML and looks up their descriptions with a
 * second statement. It fills a ModeloGridTable whose columns are the names in campos, then hands
 * that table to Gerador inside a modal preview dialog. pegaServidor reads the protocol XML, tests
 * the network connection and the RMI server, and returns the server, or null after reporting why.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.apoio.servidor.IServidor;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.parsers.evtevex.ConexaoRMI;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

public class UtilEvtevex {

    /**
     * Shows nothing when the query finds no rows. numeroLote and codigoLabExterno are appended
     * unquoted into the SQL, so they must be numeric text. The outer query filters by
     * Variaveis.filialPadrao, while the description lookup filters by codigoFilialSelecionada.
     */
    public static void imprimirRelatorio(Statement st, String relatorio, String numeroLote, String codigoFilialSelecionada, String codigoConvenio, String codigoLabExterno) throws SQLException {
        // These are the keys under which codigoConvenio and an empty string are passed to the
        // report at the end.
        String FILTRO_CODIGO_LABORATORIO = "codigoLaboratorio";
        String FILTRO_RAZAO_LABORATORIO = "razaoLaboratorio";
        // Os campos abaixo devem ter o mesmo nome da seleção
        String[] campos = new String[]{
            "codigoRequisicao",
            "nomePaciente",
            "dataNascimentoPaciente",
            "sexoPaciente",
            "idadePaciente",
            "anoMesPaciente",
            "horaRequisicao",
            "observacaoRequisicao",
            "codigoRequisicaoApoio",
            "codigoExame",
            "descricaoExame",
            "dataRequisicao",
            "codigoLote",
            "dataLote",
            "codigoLoteLabApoio",
            "codigoMaterialColetado",
            "descricaoMaterialColetado",
            "abreviaturaMaterialColetado",
            "codigoExameLaboratorioApoio",
            "descricaoExameLaboratorioApoio",
            "codigoMatLaboratorioApoio",
            "descricaoMatLaboratorioApoio"
        };
        // Each alias in this select must match an entry in campos, because the row loop reads
        // every column that has no special case with rs.getObject(alias). A name in campos with
        // neither an alias nor a special case makes getObject throw SQLException.
        StringBuilder buf = new StringBuilder();
        buf.append("select ");
        buf.append("a.req_codigo as codigoRequisicao, ");
        buf.append("e.rle_codigo as codigoRequisicaoApoio, ");
        buf.append("paciente.pac_nome as nomePaciente, ");
        buf.append("a.req_idade as idadePaciente, ");
        buf.append("a.req_anomes as anoMesPaciente, ");
        buf.append("c.exa_codigo as codigoExame, ");
        buf.append("c.exa_descricao as descricaoExame, ");

        buf.append(" paciente.pac_datanasc as dataNascimentoPaciente, ");
        buf.append("paciente.pac_sexo as sexoPaciente, ");
        buf.append("a.req_obs as observacaoRequisicao, ");
        buf.append("a.req_hora as horaRequisicao, ");

        //pegar o codigo do material coletado
        buf.append("coletado.mco_codigo as codigoMaterialColetado, ");
        buf.append("coletado.mco_descricao as descricaoMaterialColetado, ");
        buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, ");

        //dados do lote
        buf.append("l.lex_codigo as codigoLote, l.lex_datahora as dataLote, a.req_data as dataRequisicao, f.ele_xmllabexterno ");
        buf.append("from loteexternorequisicao lote ");
        buf.append("left join loteexterno l on lote.fil_codigo = l.fil_codigo and lote.lex_codigo = l.lex_codigo and lote.lae_codigo = l.lae_codigo ");
        buf.append("left join requisicao a on lote.fil_codigo = a.fil_codigo and lote.req_codigo = a.req_codigo ");
        // This inner join on the lot's exam table gives one result row per exam of each
        // requisition in the lot, so the report has one line per exam.
        buf.append("join loteexternoexamerequisicao b on lote.fil_codigo = b.fil_codigo and lote.lex_codigo = b.lex_codigo and lote.req_codigo = b.req_codigo and lote.lae_codigo = b.lae_codigo ");
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        buf.append("left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");

        //para pegar os dados de apoio
        buf.append("left join labexterno on d.fil_codigo = labexterno.fil_codigo and d.lae_codigo = labexterno.lae_codigo ");
        buf.append("left join requisicaolabexterno e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo and labexterno.lae_codigo = e.lae_codigo ");
        buf.append("left join examematcoletalabexterno f on a.fil_codigo = f.fil_codigo and d.exa_codigo = f.exa_codigo and d.mco_codigo = f.mco_codigo and b.lae_codigo = f.lae_codigo ");

        buf.append("where lote.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and lote.lex_codigo = ").append(numeroLote);
        buf.append(" and lote.lae_codigo = ").append(codigoLabExterno);
        // Deleted requisitions are dropped, and only rows whose lab mapping has non-empty XML are
        // kept, so every row the loop reads carries XML to parse.
        buf.append(" and a.req_excluida = false ");
        buf.append(" and f.ele_xmllabexterno is not null and f.ele_xmllabexterno <> '' ");

        // Ordering by requisition keeps the exams of one requisition next to each other in the
        // grid.
        buf.append(" order by a.req_codigo");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            ModeloGridTable modelo = new ModeloGridTable(campos);
            // A second statement is needed because running another query on st would close rs
            // while it is still being walked. st2 is closed once the loop ends, while st is left
            // open for the caller.
            Statement st2 = Conexao.getStatement();
            do { //para cada uma das requições
                Object[] o = new Object[campos.length];
                String xml = rs.getString("ele_xmllabexterno");
                // The lab-side exam and material codes come from this row's XML through
                // StringUtil.getValor. They fill the LaboratorioApoio columns and key the
                // description lookup below.
                String codigoExameApoio = StringUtil.getValor(xml, "codigoExame");
                String codigoMaterialApoio = StringUtil.getValor(xml, "codigoMaterial");
                // The descriptions stay empty strings when the lookup below finds no row.
                String descMatApoio = "";
                String descExameApoio = "";
                //pegando descrição manipulada do material e exae
                //<editor-fold defaultstate="collapsed" desc="Para pegar a descrição do exame e material do lab de apoio">
                buf.setLength(0);
                buf.append("select a.emc_descricaomaterial, b.exa_descricao from examematcoletajalis a");
                buf.append(" left join examesjalis b on a.fil_codigo = b.fil_codigo");
                buf.append(" and a.lae_codigo = b.lae_codigo and a.exa_codigo = b.exa_codigo");
                buf.append(" where a.fil_codigo = ").append(codigoFilialSelecionada);
                buf.append(" and a.lae_codigo = ").append(codigoLabExterno);
                // Single quotes inside the code are doubled so the value stays one SQL string
                // literal. A null material is written as the bare keyword null instead of a quoted
                // value.
                buf.append(" and a.exa_codigo = '").append(codigoExameApoio == null ? null : codigoExameApoio.replace("'", "''")).append("'");
                buf.append(" and a.mco_codigo = ");
                if (codigoMaterialApoio == null) {
                    buf.append("null");
                } else {
                    buf.append("'").append(codigoMaterialApoio.replace("'", "''")).append("'");
                }
                ResultSet rs2 = st2.executeQuery(buf.toString());
                // Only the first matching row is used.
                if (rs2.next()) {
                    descMatApoio = rs2.getString("emc_descricaomaterial");
                    descExameApoio = rs2.getString("exa_descricao");
                }
                //</editor-fold>
                for (int i = 0; i < campos.length; i++) {
                    if (campos[i].equalsIgnoreCase("codigoLoteLabApoio")) {
                        // For example, with filial 1, convenio 25 and lote 300, each value is
                        // passed through Funcoes.preencheZero with widths 2, 4 and 6, and the
                        // three results are concatenated in that order.
                        o[i] = Funcoes.preencheZero(codigoFilialSelecionada, 2) + Funcoes.preencheZero(codigoConvenio, 4) + Funcoes.preencheZero(numeroLote, 6);
                    } else if (campos[i].equalsIgnoreCase("codigoExameLaboratorioApoio")) {
                        o[i] = codigoExameApoio;
                    } else if (campos[i].equalsIgnoreCase("descricaoExameLaboratorioApoio")) {
                        o[i] = descExameApoio;
                    } else if (campos[i].equalsIgnoreCase("codigoMatLaboratorioApoio")) {
                        o[i] = codigoMaterialApoio;
                    } else if (campos[i].equalsIgnoreCase("descricaoMatLaboratorioApoio")) {
                        o[i] = descMatApoio;
                    } else if (campos[i].equalsIgnoreCase("anoMesPaciente")) {
                        o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                    } else if (campos[i].equalsIgnoreCase("sexoPaciente")) {
                        o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                    } else {
                        o[i] = rs.getObject(campos[i]);
                    }
                }
                modelo.addLine(o);
            } while (rs.next());
            Conexao.fecharStatement(st2);
            // The modal dialog is owned by the main Laboratorio window. setVisible(true) at the
            // end blocks until the dialog closes, and the close action given to Gerador disposes
            // it.
            final JDialog dialogo = new JDialog(Laboratorio.getInstancia());
            dialogo.setSize(new Dimension(750, 600));
            dialogo.getContentPane().setLayout(new BorderLayout());
            dialogo.setModal(true);
            // The printer name comes from the local parameter impressoraRelatorio. The report is
            // previewed at half zoom inside the dialog's content pane and is set to two copies.
            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            gerador.setPreVisualizar(true);
            gerador.setPai(dialogo.getContentPane());
            gerador.setCopias(2);
            gerador.setAcaoFechar(new Runnable() {
                public void run() {
                    dialogo.dispose();
                }
            });


            gerador.setZoomPreVisualizar(0.5f);
            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put(FILTRO_CODIGO_LABORATORIO, codigoConvenio);
            parametros.put(FILTRO_RAZAO_LABORATORIO, "");
            // This runs before the dialog is centred and shown, so whatever Gerador places in the
            // content pane is already there when the modal window opens.
            gerador.executar(relatorio, modelo, parametros);
            ScreenUtil.centralizar(dialogo);
            dialogo.setVisible(true);
        }
    }

    /**
     * Returns a connected IServidor or null. On each null path it reports the reason: into retorno
     * through adicionarMensagemRetorno under Evtevex when isColetaWeb is true, otherwise as an
     * error dialog on the main window. st and filial are used only to fetch the protocol XML for
     * laeCodigo.
     */
    public static IServidor pegaServidor(Statement st, int laeCodigo, boolean isColetaWeb, RetornoImpressaoEtiquetas retorno, String filial) throws Exception {
        String texto = "";
        String xml = UtilExportadores.getXMLConfiguracaoProtocolo(st, laeCodigo, filial);
        if (!Funcoes.textoVazio(xml)) {
            Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(xml);
            // The servidorRMI host from the XML is checked with Funcoes.testaConexaoWeb on port
            // 4445 before any RMI lookup is tried.
            if (!Funcoes.testaConexaoWeb(registro.getString("servidorRMI"), 4445)) {
                texto = "Conexão com a web não encontrada";
                if (isColetaWeb) {
                    UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(),
                            texto, Funcoes.MENSAGEM_ERRO);
                }
                return null;
            }
            IServidor servidor = ConexaoRMI.getServidor(registro.getString("servidorRMI"));
            // Only a result of 0 from testarServidor, called with the configured filial, client
            // and convenio codes, lets the server be returned. Any other value is turned into
            // message text by getTextoMensagem.
            int conectado = ConexaoRMI.testarServidor(servidor,
                    registro.getString("filialSelecionada"),
                    registro.getString("codigoCliente"),
                    registro.getString("codigoConvenio"));
            if (conectado != 0) {
                texto = ConexaoRMI.getTextoMensagem(conectado);
                if (isColetaWeb) {
                    UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(),
                            texto, Funcoes.MENSAGEM_ERRO);
                }
                return null;
            }
            return servidor;
        } else {
            // Reached when getXMLConfiguracaoProtocolo gives empty text for this lab and filial.
            texto = "Configuração do servidor não localizada";
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(),
                        texto, Funcoes.MENSAGEM_ERRO);
            }
            return null;
        }
    }
}
