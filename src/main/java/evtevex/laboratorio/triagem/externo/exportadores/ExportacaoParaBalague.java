/*
 * Exports a batch of requisitions to an external lab as an XML file and prints the batch situation
 * report. exportarExames first runs the arquivar callback. It then writes the file through the
 * shared xml writer, to a timestamped name for web collection or to a path picked in a file
 * chooser. montaXml opens the file and writes one paciente per requisition; escreverPaciente
 * writes the patient, physician and request fields, and escreverExames adds one exame per exam,
 * using getRecipiente for the barcode. montaXml leaves the file open, and its caller closes it.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.EscreveArquivoXML;
import evtevex.util.xml.EscreveArquivoXMLException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class ExportacaoParaBalague extends IntegracaoLabExterno implements Exportador {

    /**
     * Every export through this instance shares this writer. montaXml opens it on a path and the
     * caller closes it, so an export started while another is open would reuse the same writer.
     */
    private EscreveArquivoXML xml = new EscreveArquivoXML(false);

    @Override
    public String getTagCodigo(){ return "codigo";}
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        // The name is the current date and time in the pattern dd-MM-yyyy_HH-mm-ss plus .xml. For
        // web collection it is passed unchanged as the write path.
        String nomeArquivo = Funcoes.formataData("dd-MM-yyyy_HH-mm-ss", new Date()) + ".xml";
        try {
            // The archive callback runs before anything is written. Its boolean result is ignored,
            // and an exception from it aborts the export through the catch below.
            arquivar.call();
            if (isColetaWeb) {
                montaXml(requisicoes, st, nomeArquivo, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface);
                retorno.setNomeArquivoLote(nomeArquivo);
                // The file reference is taken and the writer closed before UtilExportadores
                // converts the file into the lote XML stored in the result.
                File arquivoLote = xml.getArquivo();
                xml.fecharArquivo();
                retorno.setXmlLote(UtilExportadores.getXMLParaColetaWeb(arquivoLote));
                retorno.setImprimiu(true);
                retorno.setExtensaoArquivo("xml");
                return retorno;
            }
            // The warning text is passed only on a first send; on a resend the chooser gets null
            // there.
            JFileChooser chooser = ComponenteFactory.novoJFileChooser(null, (Variaveis.ultimoDiretorioDialogo != null) ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null,
                    (reenvio) ? null : "Lote já foi criado se necessitar gerar o arquivo utilize a opção de reenvio de lote!");
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setSelectedFile(new File(nomeArquivo));
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação Balagué (*.xml)", "xml"));
            int option = chooser.showOpenDialog(null);
            if (option == JFileChooser.APPROVE_OPTION) {
                montaXml(requisicoes, st, chooser.getSelectedFile().getPath(), digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface);
                xml.fecharArquivo();
                retorno.setImprimiu(true);
                return retorno;
            } else if (option == JFileChooser.CANCEL_OPTION) {
                retorno.setImprimiu(true);
                return retorno;
            }
            return retorno;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível exportar exames " + e.getMessage(), e.getStackTrace());
        }
        return retorno;
    }

    /**
     * Writes pedidos, then pacientes, then one paciente per registro in list order. An empty list
     * yields only the empty wrapper elements. The file is left open for the caller to close.
     */
    private void montaXml(List<Registro> requisicoes, Statement st, String path, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface) throws EscreveArquivoXMLException, ParseException, SQLException {
        xml.abrirArquivo(path);
        xml.abrir("pedidos");
        xml.abrir("pacientes");
        for (Registro registro : requisicoes) {
            escreverPaciente(st, registro, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface);
        }
        xml.fechar("pacientes");
        xml.fechar("pedidos");
    }

    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao,  int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        // The lot and lab codes are wrapped as one-element arrays, so the report model covers only
        // this batch.
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao,  requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
        // With no rows, nothing is generated or shown and an empty array is returned.
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            // For web collection, the report is rendered without a window and returned as PDF
            // bytes.
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            }
            // Otherwise a modal dialog hosts a preview at half zoom. executar fills the content
            // pane before setVisible(true), which blocks until the close action disposes the
            // dialog; an empty array is then returned.
            JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
            dialogo.setModal(true);
            dialogo.setSize(new Dimension(750, 600));
            dialogo.setLayout(new BorderLayout());
            gerador.setPai(dialogo.getContentPane());
            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);
            gerador.setAcaoFechar(() -> {
                dialogo.dispose();
            });
            gerador.executar(xmlRelatorio, modelo, variaveis);
            ScreenUtil.centralizar(dialogo);
            dialogo.setVisible(true);
        }
        return new byte[]{};
    }

    private void escreverPaciente(Statement st, Registro registro, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface) throws EscreveArquivoXMLException, ParseException, SQLException {
        // A value that is not a List throws ClassCastException here. A null value reaches
        // escreverExames, where the for-each loop throws.
        List<Registro> exames = (List<Registro>) registro.getValor("listaexames");
        xml.abrir("paciente");
        xml.escreverItem("cd_paciente", registro.getString("pac_codigo"));
        // cd_pedido joins the filial code, padded by preencheZero to digitosTuboFilial, with the
        // requisição code, padded to digitosTuboRequisicao. escreverExames rebuilds the same
        // prefix for each exam.
        xml.escreverItem("cd_pedido", Funcoes.preencheZero(registro.getString("fil_codigo"), digitosTuboFilial) + Funcoes.preencheZero(registro.getString("req_codigo"), digitosTuboRequisicao));
        xml.escreverItem("nome", StringUtil.removerAcentos(registro.getString("pac_nome")));
        xml.escreverItem("sexo", registro.getString("pac_sexo"));
        xml.escreverItem("dt_nascimento", Funcoes.formataData("yyyy-MM-dd", registro.getDate("pac_datanasc")));
        xml.escreverItem("dt_atendimento", Funcoes.formataData("yyyy-MM-dd", registro.getDate("req_data")));
        xml.escreverItem("dum", Funcoes.formataData("yyyy-MM-dd", registro.getDate("req_dum")));
        xml.escreverItem("conselho", new StringBuilder(registro.getString("med_conselho")).append("-").append(registro.getString("med_uf")).toString());
        xml.escreverItem("cd_conselho", registro.getString("med_crm"));
        xml.escreverItem("ds_conselho", StringUtil.removerAcentos(registro.getString("med_nome")));
        xml.escreverItem("obs", StringUtil.removerAcentos(registro.getString("req_obs")));
        // Weight is read with getInt and written as a whole number; height goes through
        // formataDecimal.
        xml.escreverItem("peso", String.valueOf(registro.getInt("req_peso")));
        xml.escreverItem("altura", Funcoes.formataDecimal(registro.getDouble("req_altura")));
        xml.abrir("exames");
        escreverExames(st, exames, registro, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface);
        xml.fechar("exames");
        xml.fechar("paciente");
    }

    private void escreverExames(Statement st, List<Registro> exames, Registro reg, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface) throws EscreveArquivoXMLException, SQLException, ParseException {
        // One builder is reused and reset at the start of each exam. It first holds the cd_pedido
        // prefix, and the padded recipient is then appended to form cd_barra.
        StringBuilder bui = new StringBuilder();
        for (Registro ex : exames) {
            bui.setLength(0);
            xml.abrir("exame");
            bui.append(Funcoes.preencheZero(reg.getString("fil_codigo"), digitosTuboFilial));
            bui.append(Funcoes.preencheZero(reg.getString("req_codigo"), digitosTuboRequisicao));
            xml.escreverItem("cd_pedido", bui.toString());
            int recipiente = getRecipiente(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), ex.getString("exa_codigo"), ex.getInt("mco_codigo"), agruparInterface);
            // A 0 means no recipient was found, and the exam is written without cd_barra. With
            // prefix P and recipient 7, cd_barra is P followed by 7 padded to digitosTuboTubo.
            if (recipiente != 0) {
                bui.append(Funcoes.preencheZero(recipiente, digitosTuboTubo));
                xml.escreverItem("cd_barra", bui.toString());
            }
            xml.escreverItem("dt_coleta", Funcoes.formataData("yyyy-MM-dd HH:mm:ss", ex.getDate("exr_datamaterial")));
            bui.setLength(0);
            // The exam and material codes sent come from the codigo and material tags of
            // ele_xmllabexterno, not from exa_codigo and mco_codigo.
            xml.escreverItem("cd_exame", StringUtil.getValor(ex.getString("ele_xmllabexterno"), "codigo"));
            xml.escreverItem("material", StringUtil.getValor(ex.getString("ele_xmllabexterno"), "material"));
            xml.escreverItem("volume", ex.getString("exr_volumediurese"));
            xml.fechar("exame");
        }
    }

    /**
     * Returns the first rec_codigo for this requisition's exam and material, using the recipient
     * type set by agruparInterface: 1 selects T and any other value selects C. It returns 0 when
     * no row matches; a SQL NULL rec_codigo also reads as 0.
     */
    private int getRecipiente(Statement st, String filial, String requisicao, String exame, int material, int agruparInterface) throws SQLException {
        String tipoReciepente = "C";
        if (agruparInterface == 1) {
            tipoReciepente = "T";
        }
        StringBuilder buf = new StringBuilder("select rec_codigo from examerequisicaorecipiente a ");
        buf.append("where  fil_codigo = ?");
        buf.append(" and req_codigo = ?");
        buf.append(" and exa_codigo = ? ");
        buf.append(" and mco_codigo = ?");
        buf.append(" and ere_tipo = ?");
        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
            ps.setObject(1, filial, Types.NUMERIC);
            ps.setObject(2, requisicao, Types.NUMERIC);
            ps.setString(3, exame);
            ps.setInt(4, material);
            ps.setString(5, tipoReciepente);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("rec_codigo");
                }
            }
        }
        return 0;
    }

    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        // Computes one past the highest lex_codigo for this lab and filial; for example, a highest
        // code of 41 gives 42. With no lots, max is NULL, and getInt reads the sum as 0. A SQL
        // error also returns 0.
        try (PreparedStatement ps = st.getConnection().prepareStatement("select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = ? and fil_codigo = ?")) {
            ps.setObject(1, configuracaoLabExterno.codigoLab, Types.NUMERIC);
            ps.setObject(2, filial, Types.NUMERIC);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt("codigo");
            }
        } catch (SQLException e) {
            return 0;
        }
    }
}
