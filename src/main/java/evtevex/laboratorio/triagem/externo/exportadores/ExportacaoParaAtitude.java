/*
 * Writes one remittance XML per lot of requisições for an external lab, and also shows or renders
 * the lot situation report and works out the next lot code. exportarExames checks the requisições,
 * calls the arquivar callback, then calls montaXml, which writes to a path picked in a file
 * chooser or, for the web flow, to the fixed file name. montaXml writes, for each requisição, the
 * requisição element, then the patient, the doctor, every sample and every exam. Two fields are
 * shared: the xml writer and the lab configuration. escreverAmostras has to run before
 * escreverExameXML because it fills each exam's "idAmostras" list, which the exam element then
 * reads.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.atitude.ParserImportacaoAtitude;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Exportador para lab. Atitude
 *
 */
public class ExportacaoParaAtitude extends IntegracaoLabExterno implements Exportador {

    /**
     * Element and attribute names for the XML. Several constants hold the same text ("idLis" three
     * times, "idMaterial" and "observacao" twice each), so different elements share one attribute
     * name.
     */
    private static final String TAG_ID_AMOSTRAS = "idAmostras";
    private static final String ATRIBUTO_VALOR = "valor";
    private static final String ATRIBUTO_ID_MATERIAL = "idMaterial";
    private static final String ATRIBUTO_DATA_LIBERACAO = "dataLiberacao";
    private static final String ATRIBUTO_DESCRICAO = "descricao";
    private static final String ATRIBUTO_COD_BARRAS_ORIGEM = "codBarrasOrigem";
    private static final String ATRIBUTO_COD_BARRAS = "codBarras";
    private static final String ATRIBUTO_ID_AMOSTRA = "idAmostra";
    private static final String ATRIBUTO_ID_MATERIAL_EXAME = "idMaterial";
    private static final String ATRIBUTO_MEDICAMENTOS = "medicamentos";
    private static final String ATRIBUTO_OBSERVACAO = "observacao";
    private static final String ATRIBUTO_OBSERVACAO_EXAME = "observacao";
    private static final String ATRIBUTO_DATA_ENTRADA = "dataEntrada";
    private static final String TAG_AMOSTRAS = "amostras";
    private static final String TAG_AMOSTRA = "amostra";
    private static final String ATRIBUTO_CRM = "crm";
    private static final String ATRIBUTO_CRM_UF = "crmUf";
    private static final String ATRIBUTO_DATA_NASCIMENTO = "dataNasc";
    private static final String ATRIBUTO_SEXO = "sexo";
    private static final String ATRIBUTO_NOME = "nome";
    private static final String ATRIBUTO_ID_LIS = "idLis";
    private static final String ATRIBUTO_ID_EXAME = "idExame";
    private static final String ATRIBUTO_ID_LIS_EXAME = "idLis";
    private static final String ATRIBUTO_AMOSTRAS = "amostras";
    private static final String ATRIBUTO_ID_LIS_AMOSTRA = "idLis";
    private static final String ATRIBUTO_GERADO_EM = "geradoEm";
    private static final String ATRIBUTO_IDENTIFICADOR = "identificador";
    private static final String ATRIBUTO_AUTORIZACAO = "autorizacao";
    private static final String ATRIBUTO_VERSAO = "versao";
    private static final String TAG_INTEGRADOR = "integrador";
    private static final String TAG_REQUISICAO = "requisicao";
    private static final String TAG_REQUISICOES = "requisicoes";
    private static final String TAG_MEDICO = "medico";
    private static final String TAG_PACIENTE = "paciente";
    private static final String TAG_INTEGRACAO = "integracao";

    /**
     * montaXml replaces this writer on every call, and each escreve* method writes through it, so
     * those methods only work while montaXml is running; exportarExames cancels it when an
     * exception occurs.
     */
    private EscreverXML xml;
    /**
     * Copied from the parameter at the start of exportarExames and later read by escreverAmostras
     * for the "etiquetaAtitude" flag, so that flag is only valid after exportarExames has been
     * entered.
     */
    private String configuracaoLabExterno; //Configuração Lab. externo

    @Override
    public String getTagCodigo() {
        return "codigo";
    }

    @Override
    public RetornoImpressaoEtiquetas exportarExames(
            String codLabExterno,
            String numeroLote,
            String configuracaoLabExterno,
            boolean reenvio,
            List<Registro> requisicoes,
            int colunaOrdenacao,
            boolean isColetaWeb,
            int agruparInterface,
            Statement st, Statement st2, Statement st3,
            String variaveisLogin,
            boolean agruparGuiasInterface,
            String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
            boolean agruparEtqPorQtde,
            String tipoExportacaoInterface,
            int digitosTuboFilial,
            int digitosTuboRequisicao,
            int digitosTuboTubo,
            boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario,
            String tipoIntegracao,
            String tamanhoNomeImpressora,
            String[] impressorasLocais,
            ImpressorasLabExterno impressoras,
            String tipoEtiquetaSoroteca,
            Callable<Boolean> arquivar,
            Callable<Boolean> anular,
            LaboratorioExterno labExterno,
            boolean agruparMultiguia,
            String filialPadrao,
            Statement stEstorno) {

        // An early return sets imprimiu to false; the caller reads that as "nothing was exported".
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        this.configuracaoLabExterno = configuracaoLabExterno;
        
        // The collection-label check runs only when the "etiquetaAtitude" value is the text
        // "false", the case where samples carry local barcodes; validaExames returns the list of
        // exams that have no label.
        if (StringUtil.getValor(configuracaoLabExterno, "etiquetaAtitude").equals("false")){
            // validar se os exames têm etiqueta de coleta
            String msg = validaExames(st, requisicoes);
            if (!Funcoes.textoVazio(msg)) {
                Funcoes.mensagem(null,
                        "Os seguintes exames não possuem etiqueta de coleta:\n" + msg, Funcoes.MENSAGEM_AVISO);
                retorno.setImprimiu(false);
                return retorno;
            }
        }

        // This can ask the user a question; a NO answer stops the export before the arquivar
        // callback has run.
        if (!validarExames(requisicoes)) {
            retorno.setImprimiu(false);
            return retorno;
        }

        try {
            // The callback runs before any XML is written, and its Boolean result is not checked.
            arquivar.call();

            // The name comes from the lot number; lot 123 gives "remessa_123.xml".
            String nomeArquivo = "remessa_" + numeroLote + ".xml";
            
            // In the web flow the file is written under the bare name, then read back as
            // ISO-8859-1 text into the result together with that name.
            if (isColetaWeb) {

                //Gera o xml para envio via coleta web
                montaXml(codLabExterno, numeroLote, configuracaoLabExterno, requisicoes, nomeArquivo);
                
                //Nome do arquivo do lote
                retorno.setNomeArquivoLote(nomeArquivo);
                
                //Conteúdo do xml do lote para o Coleta Web
                retorno.setXmlLote(UtilExportadores.getXMLParaColetaWeb(xml.getArquivo(), "ISO-8859-1"));
                retorno.setImprimiu(true);
                return retorno;

            } else {
                // The chooser opens in the last directory used, and the warning text is passed
                // only when this is not a resend.
                JFileChooser chooser = ComponenteFactory.novoJFileChooser(
                        null,
                        Variaveis.ultimoDiretorioDialogo != null ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null,
                        reenvio ? null : "Lote já foi criado se necessitar gerar o arquivo utilize a opção de reenvio de lote!");

                // Only the .xml filter is offered, and the lot file name is pre-filled.
                chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
                chooser.setSelectedFile(new File(nomeArquivo));
                chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação Atitude (*.xml)", "xml"));
                // APPROVE writes the file at the chosen path and CANCEL returns false; any other
                // result, such as ERROR_OPTION, falls through to the false return at the end.
                int option = chooser.showOpenDialog(null);
                if (option == JFileChooser.APPROVE_OPTION) {
                    montaXml(codLabExterno, numeroLote, configuracaoLabExterno, requisicoes, chooser.getSelectedFile().getPath());
                    retorno.setImprimiu(true);
                    return retorno;
                } else if (option == JFileChooser.CANCEL_OPTION) {
                    retorno.setImprimiu(false);
                    return retorno;
                }
            }

        } catch (ParseException e) {
            // xml is still null if the failure came before montaXml (for example from arquivar);
            // otherwise the half-written file is cancelled.
            if (xml != null) {
                xml.cancelar();
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaAtitude: 236");
        } catch (Exception ex) {
            if (xml != null) {
                xml.cancelar();
            }
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaAtitude: 240");
        }

        // Reached after a caught exception or an unexpected chooser result.
        retorno.setImprimiu(false);
        return retorno;
    }

    /**
     * A fresh TreeMap keeps the attribute names sorted; the same map is cleared and reused for the
     * root element.
     */
    private void montaXml(String codLabExterno, String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, String pathArquivo)
            throws ParseException, SQLException {
        Map<String, String> atributos = new TreeMap<>();

        // Each call builds a new writer at pathArquivo; the web flow passes the bare file name
        // here, not a chosen directory.
        xml = new EscreverXML(pathArquivo);

        atributos.clear();
        // The version is a fixed text; the autorização comes from the lab configuration and the
        // identifier is the lot number.
        atributos.put(ATRIBUTO_VERSAO, "20110901");
        atributos.put(ATRIBUTO_AUTORIZACAO, StringUtil.getValor(configuracaoLabExterno, "autorizacao"));
        atributos.put(ATRIBUTO_IDENTIFICADOR, numeroLote);
        atributos.put(ATRIBUTO_GERADO_EM, Funcoes.formataData("dd-MM-yyyy HH:mm:ss", new Date()));
        // TAG_INTEGRADOR is used here as an attribute name on the root element, not as an element.
        atributos.put(TAG_INTEGRADOR, "Evtevex");

        // Root and wrapper elements are opened here and closed below in reverse order before the
        // file is finished.
        xml.abrirTag(TAG_INTEGRACAO, atributos);
        xml.abrirTag(TAG_REQUISICOES);

        // escreve as informações de exames, amostras, requisições, paciente e medico no xml
        for (Registro r : requisicoes) {
            escreverRequisicao(r, codLabExterno);
        }

        xml.fecharTag(TAG_REQUISICOES);
        xml.fecharTag(TAG_INTEGRACAO);
        xml.fecharArquivo();

    }

    /**
     * Asks once per requisição whose exam list is empty. NO_OPTION stops the export; any other
     * answer goes on checking. Every requisição must carry a non-null "listaexames".
     */
    private boolean validarExames(List<Registro> requisicoes) {
        for (Registro r : requisicoes) {

            // The unchecked cast assumes "listaexames" holds a List of Registro.
            List<Registro> exames = (List<Registro>) r.getValor("listaexames");
            if (exames.size() == 0) {
                if (Funcoes.mensagem(null, "As requisições possuem exames que não serão exportados!\n"
                        + "Deseja continuar mesmo assim?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public byte[] imprimeRelatorio(
            boolean isColetaWeb,
            String codLabExterno,
            String numeroLote,
            List<Registro> requisicoesListaOriginal,
            int colunaOrdenacao,
            Statement st,
            int filialPadrao,
            int digitosTuboRequisicao,
            int digitosTuboFilial, String impressoraRelatorio) throws Exception {

        // Builds the report model filtered to this single lot and lab.
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)},
                new String[]{String.valueOf(codLabExterno)},
                colunaOrdenacao,
                requisicoesListaOriginal,
                filialPadrao,
                digitosTuboRequisicao,
                digitosTuboFilial);

        // An empty model shows nothing and falls through to the empty byte array.
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<String, Object>();
            variaveis.put("filtroLote", numeroLote);

            String xmlRelatorio = rel.getXMLRelatorio(st);
            // The web flow runs the generator without a window and returns the rendered PDF bytes.
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            } else {
                // The desktop flow shows a modal preview at half zoom; closing it disposes the
                // dialog, and setVisible blocks until then, so the method then returns an empty
                // array.
                JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
                dialogo.setModal(true);
                dialogo.setSize(new Dimension(750, 600));
                dialogo.setLayout(new BorderLayout());

                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                gerador.setAcaoFechar(() -> dialogo.dispose());
                gerador.executar(xmlRelatorio, modelo, variaveis);

                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);
            }
        }
        
        return new byte[0];
    }

    /**
     * The birth date is taken from pac_datanasc when present. Without it, the date is estimated
     * from req_idade, using req_anomes as the unit: "A" for years, "M" for months, anything else
     * for days. When neither is present, today's date is used.
     */
    private void escreverPaciente(Registro r) throws ParseException {
        String data = "";

        if (r.getDate("pac_datanasc") != null) {
            data = Funcoes.formataData("dd/MM/yyyy", r.getDate("pac_datanasc"));
        } else if (!Funcoes.textoVazio(r.getString("req_idade"))) {
            // A non-numeric age throws NumberFormatException, which reaches the generic catch in
            // exportarExames; req_anomes must be non-null whenever req_idade is set.
            int idade = Integer.parseInt(r.getString("req_idade"));
            String tipo = r.getString("req_anomes");
            Calendar c = Calendar.getInstance();
            // The age is subtracted from the current instant; age 3 with unit "M" gives today's
            // day of month three months back.
            if (tipo.equalsIgnoreCase("A")) {
                c.add(Calendar.YEAR, (idade * -1));
            } else if (tipo.equalsIgnoreCase("M")) {
                c.add(Calendar.MONTH, (idade * -1));
            } else {
                c.add(Calendar.DAY_OF_MONTH, (idade * -1));
            }

            data = Funcoes.formataData("dd/MM/yyyy", c.getTime());
        } else {
            data = Funcoes.formataData("dd/MM/yyyy", new Date());
        }
        
        Map<String, String> atributos = new TreeMap<>();
        atributos.put(ATRIBUTO_ID_LIS, r.getString("pac_codigo"));
        atributos.put(ATRIBUTO_NOME, r.getString("pac_nome"));
        atributos.put(ATRIBUTO_SEXO, r.getString("pac_sexo"));
        atributos.put(ATRIBUTO_DATA_NASCIMENTO, data);
        
        // The last argument true writes the element as a leaf with no children, as for samples and
        // the doctor.
        xml.abrirTag(TAG_PACIENTE, atributos, true);
    }

    private void escreverRequisicao(Registro r, String codLabExterno) throws ParseException, SQLException {
        // Line breaks become spaces; text longer than 200 characters is cut to its first 199 (a
        // 250-character note keeps 199).
        String obs = r.getString("req_obs").replaceAll("\n", " ");
        if (obs.length() > 200) {
            obs = obs.substring(0, 199).replaceAll("\n", "");
        }
        // A separate statement from Conexao is used for the medication and sample queries of this
        // requisição.
        Statement st = Conexao.getStatement();
        StringBuilder codigo_lis = new StringBuilder();

        // The requisição idLis is the filial code followed by the requisição code, each padded
        // with zeros to the configured tube digit counts; exam idLis values reuse it as a prefix.
        codigo_lis.append(Funcoes.preencheZero(r.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()));
        codigo_lis.append(Funcoes.preencheZero(r.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()));

        // The entry date is written as "dd-MM-yyyy" followed by the formatted hour.
        String dataHora = String.format("%s %s", Funcoes.formataData("dd-MM-yyyy", r.getDate("req_data")), Funcoes.formataHora(r.getDate("req_hora"), true));
        Map<String, String> atributos = new TreeMap<>();
        atributos.put(ATRIBUTO_ID_LIS, codigo_lis.toString());
        atributos.put(ATRIBUTO_DATA_ENTRADA, dataHora);  
        atributos.put(ATRIBUTO_OBSERVACAO, StringUtil.removerAcentos(obs));

        // escrever medicamentos
        String medicamentos = getMedicamentos(st, r);
        // The medications attribute is added only when at least one description was found.
        if (!Funcoes.textoVazio(medicamentos)) {
            atributos.put(ATRIBUTO_MEDICAMENTOS, medicamentos);
        }

        // The requisição element is written before the map is reused, because escreveMedico and
        // escreverAmostras clear this same map.
        xml.abrirTag(TAG_REQUISICAO, atributos);

        // escrever paciente
        escreverPaciente(r);

        // escrever medico
        escreveMedico(r, atributos);

        // escrever amostras
        xml.abrirTag(TAG_AMOSTRAS);
        // The samples are written before the exams because escreverAmostras sets each exam's
        // "idAmostras", which escreverExameXML reads.
        List<Registro> exames = (List<Registro>) r.getValor("listaexames");
        escreverAmostras(r, atributos, st, exames);
        xml.fecharTag(TAG_AMOSTRAS);

        // escrever exames
        for (Registro e : exames) {
            Registro exa = ParserImportacaoAtitude.getExame(e.getString("ele_xmllabexterno"), e.getString("exa_codigo"), e.getString("mco_codigo"));
            if (Funcoes.textoVazio(exa.getString("linhasResultado")) && exa.getValor("linhasResultado", List.class).size() > 0) {
                List valor = exa.getValor("linhasResultado", List.class);
            }
            // Each exam element follows the amostras wrapper, inside the same requisição.
            escreverExameXML(e, codigo_lis.toString());
        }

        xml.fecharTag(TAG_REQUISICAO);
    }

    /**
     * Gives every sample of the requisição a sequential numeric id and writes one amostra element
     * per sample. A sample key is a tube id from getIdAmostra; the first time a key is seen it
     * gets a "Basal" sample plus one sample per curve entry. Each exam's "idAmostras" list
     * collects the ids it refers to, and escreverExameXML later turns that list into its amostras
     * attribute. The sequence i runs across all exams of the requisição, so ids are unique within
     * it.
     */
    private void escreverAmostras(Registro r, Map<String, String> atributos, Statement st, List<Registro> exames) throws SQLException, ParseException {
        //Objeto para verificar se a amostra já foi relacionada ao exame        
        Map<String, List<String>> exameAmostras = new HashMap<>();
        // etiquetas maps a key to the id list of the exam that first wrote it; exameAmostras maps
        // a key to the list of the exam that last touched it.
        Map<String, List<String>> etiquetas = new HashMap<>();
        // For each key, maps a sample description ("Basal", "30Min", ...) to the id assigned to
        // it.
        Map<String, HashMap<String, String>> amostrasIdCurvas = new HashMap<>();
        // Read once per requisição from the configuration stored by exportarExames.
        boolean etiquetaAtitude = StringUtil.getBoolean(configuracaoLabExterno, "etiquetaAtitude");
        // i is the last id handed out; -1 means none yet, and addAmostra increments before use, so
        // the first sample gets id 0.
        int i = -1;

        for (Registro e : exames) {
            Map<String, Registro> amostras = getIdAmostra(st, r, e);
            getIdExameEvtevex(e);

            String xmlLabExt = e.getString("ele_xmllabexterno");
            // The exam's external material code comes from its lab XML configuration and is the
            // default material of its samples.
            String idMaterialExt = StringUtil.getValor(xmlLabExt, "material");

            // A new list replaces any earlier value, and am is that same list object, so the
            // additions below reach the exam.
            e.setValor("idAmostras", new ArrayList<>());
            List<String> am = e.getValor("idAmostras", List.class);

            for (String key : amostras.keySet()) {
                HashMap<String, String> idAmostrasCurvas = new HashMap<>();
                // The curve list may be null, meaning the exam has only a basal sample.
                List<Registro> curvas = e.getValor("possuiCurva", List.class);
                // The first branch covers a key whose last two characters equal the material
                // padded to two digits and that has already been written: amostraGerada reuses the
                // existing ids, and curve samples are inserted only when some of them are still
                // missing.
                if (key.substring(key.length() - 2).equals(Funcoes.preencheZero(idMaterialExt, 2)) && etiquetas.containsKey(key)) {
                    //se a amostra pertence ao exame e a relacao ainda não foi feita
                    if (!amostraGerada(amostrasIdCurvas, am, key, curvas, etiquetas)) {
                        i = insereAmostrasdeCurva(atributos, etiquetaAtitude, i, amostras, idMaterialExt, am, key, curvas, idAmostrasCurvas);
                        amostrasIdCurvas.put(key, idAmostrasCurvas);
                    }
                } else if (i > -1 && exameAmostras.containsKey(key) && !exameAmostras.get(key).contains(String.valueOf(i))) {
                    exameAmostras.get(key).add(String.valueOf(i));
                    //se a amostra pertence ao exame e a relacao ainda não foi feita
                    if (!amostraGerada(amostrasIdCurvas, am, key, curvas, etiquetas)) {
                        i = insereAmostrasdeCurva(atributos, etiquetaAtitude, i, amostras, idMaterialExt, am, key, curvas, idAmostrasCurvas);
                        amostrasIdCurvas.put(key, idAmostrasCurvas);
                    }
                } else if (i > -1) {
                    //se não foi gerada inclui a amostra para poder ser relacionada ao exame
                    if (!am.contains(String.valueOf(i)) && etiquetas.containsKey(key) && !etiquetas.get(key).contains(String.valueOf(i))) {
                        am.add(String.valueOf(i));
                    }
                    exameAmostras.put(key, am);
                }

                //se a amostra já foi gerada não é adicionada 
                if (!amostrasIdCurvas.containsKey(key)) {
                    //gera amostra basal
                    if (!etiquetas.containsKey(key)) {
                        //verifica se o exame possui configuração de material / recipiente
                        etiquetas.put(key, am);
                        String material = idMaterialExt;
                        String[] idMat = StringUtil.getValor(xmlLabExt, "materiais").split(",");
                        String[] idRec = StringUtil.getValor(xmlLabExt, "recipientes").split(",");
                        // The material is overridden only when "recipientes" is non-empty and
                        // "materiais" has the same number of entries; entries are matched by
                        // position.
                        if (idRec.length > 0 && !Funcoes.textoVazio(idRec[0]) && idMat.length == idRec.length) {
                            int pos = 0;
                            // The tube part of the key starts after the filial and requisição
                            // digits. With 2, 6 and 3 digits, posIni is 8 and posFim is 11, so key
                            // "0100004500703" yields "007".
                            int posIni = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
                            int posFim = ParametrosGerais.getDigitosTuboTubo() + posIni;
                            for (String recipiente : idRec) {
                                String tubo = Funcoes.preencheZero(recipiente.trim(), ParametrosGerais.getDigitosTuboTubo());
                                // A recipient " 7" padded to "007" matches and picks the material
                                // at the same index; when several recipients match, the last match
                                // wins.
                                if (tubo.equals(key.substring(posIni, posFim))) {
                                    material = idMat[pos];
                                }
                                pos++;
                            }
                        }
                        // The basal sample uses the possibly overridden material, while its curve
                        // samples below use the exam's default material.
                        i = addAmostra(atributos, i, amostras, etiquetaAtitude, material, key, "Basal");
                        am.add(String.valueOf(i));

                        idAmostrasCurvas.put("Basal", String.valueOf(i));
                        amostrasIdCurvas.put(key, idAmostrasCurvas);

                        // The element uses the attribute map that addAmostra has just filled.
                        xml.abrirTag(TAG_AMOSTRA, atributos, true);

                        // Curve samples follow their basal sample immediately, with the next ids
                        // in the sequence.
                        if (curvas != null) {
                            i = insereAmostrasdeCurva(atributos, etiquetaAtitude, i, amostras, idMaterialExt, am, key, curvas, idAmostrasCurvas);
                        }

                    } else if (curvas != null) {

                        i = insereAmostrasdeCurva(atributos, etiquetaAtitude, i, amostras, idMaterialExt, am, key, curvas, idAmostrasCurvas);

                    }

                }
            }
        }

    }

    /**
     * Writes one sample per curve entry. Its description is the entry's "possuiCurva"+index value
     * followed by "Min", so entry 0 with "possuiCurva0" = "30" gives "30Min". Each id is added to
     * the exam's list only once, and each description is recorded under the key. Returns the last
     * id used, so the caller's sequence keeps going.
     */
    private int insereAmostrasdeCurva(Map<String, String> atributos, boolean etiquetaAtitude, int i, Map<String, Registro> amostras, String idMaterialExt, List<String> am, String key, List<Registro> curvas, HashMap<String, String> idAmostrasCurvas) {
        int j = 0;
        for (Registro registro : curvas) {
            atributos.clear();
            String descricao = String.format("%sMin", registro.getString("possuiCurva" + j));
            i = addAmostra(atributos, i, amostras, etiquetaAtitude, idMaterialExt, key, descricao);
            if (!am.contains(String.valueOf(i))) {
                am.add(String.valueOf(i));
            }
            idAmostrasCurvas.put(descricao, String.valueOf(i));
            xml.abrirTag(TAG_AMOSTRA, atributos, true);

            j++;
        }
        return i;
    }

    /**
     * Adds to am the ids already recorded for key: first the Basal id, or failing that the first
     * id of the key's reference list, then one id per curve description. Returns false when any
     * curve description has no id yet, which tells the caller to write the curve samples; with no
     * curves it returns true, and it copies the whole reference list when am is still empty.
     * Looping over the key set with equals works as a lookup of key.
     */
    private boolean amostraGerada(Map<String, HashMap<String, String>> amostrasIdCurvas, List<String> am, String key, List<Registro> curvas, Map<String, List<String>> etiquetas) {

        //inclui na amostra a basal já gerada
        boolean ret = true;
        int p = 0;
        for (String chave : amostrasIdCurvas.keySet()) {
            if (chave.equals(key)) {
                String id = amostrasIdCurvas.get(chave).get("Basal");
                if (id != null) {
                    am.add(id);
                } else if (etiquetas.get(key) != null) {
                    am.add(etiquetas.get(key).get(0));
                }
            }
        }

        //inclui a amostra de curva já gerada
        if (curvas != null) {
            for (Registro c : curvas) {
                String descricao = String.format("%sMin", c.getString("possuiCurva" + p));
                for (String chave : amostrasIdCurvas.keySet()) {
                    if (chave.equals(key)) {
                        String id = amostrasIdCurvas.get(chave).get(descricao);
                        if (id != null) {
                            am.add(id);
                        } else {
                            ret = false;
                        }
                    }
                }
                p++;
            }
        } else if (am.size() == 0) {
            am.addAll(etiquetas.get(key));
        }

        return ret;
    }

    /**
     * Increments the shared sequence and fills the map for one sample. idLis is the tube key
     * followed by the id padded to two digits: key K with id 0 gives K+"00". With etiquetaAtitude
     * set, codBarras comes from ParserImportacaoAtitude; otherwise codBarrasOrigem is the key
     * stored by getIdAmostra without its two-character material suffix. idAmostra must be a key of
     * amostras.
     */
    private int addAmostra(Map<String, String> atributos, int i, Map<String, Registro> amostras, boolean etiquetaAtitude, String idMaterialExt, String idAmostra, String descricao) {
        i++;
        atributos.clear();
        atributos.put(ATRIBUTO_ID_LIS_AMOSTRA, String.format("%s%s", idAmostra, Funcoes.preencheZero(i, 2)));
        atributos.put(ATRIBUTO_ID_AMOSTRA, String.valueOf(i));
        if (etiquetaAtitude) {
            atributos.put(ATRIBUTO_COD_BARRAS, ParserImportacaoAtitude.retornaBase36(0, 0));
        } else {
            String codBarras = amostras.get(idAmostra).getString(ATRIBUTO_COD_BARRAS_ORIGEM);
            codBarras = codBarras.substring(0, (codBarras.length() - 2));
            atributos.put(ATRIBUTO_COD_BARRAS_ORIGEM, codBarras);
        }
        atributos.put(ATRIBUTO_DESCRICAO, descricao);
        atributos.put(ATRIBUTO_ID_MATERIAL, idMaterialExt);
        return i;
    }

    private String getIdExameEvtevex(Registro exame) {
        // Builds "exa_codigo|mco_codigo", for example "GLI|2".
        return String.format("%s|%s", exame.getString("exa_codigo"), exame.getString("mco_codigo"));
    }

    /**
     * Returns the distinct type 'C' recipients of this requisição, exam and material, keyed by
     * tube id. Each key is the filial, requisição and recipient codes, each left-filled with "0"
     * to its configured digit count and cut to that length, followed by the material padded to
     * two. With 2, 6 and 3 digits, filial 1, requisição 45, recipient 7 and material "3" give
     * "0100004500703". Repeated keys overwrite each other, and HashMap order decides the order in
     * which samples are numbered.
     */
    private Map<String, Registro> getIdAmostra(Statement st, Registro req, Registro exa) throws SQLException {
        StringBuilder buf = new StringBuilder("select distinct a.rec_codigo, a.mco_codigo, b.mco_descricao from examerequisicaorecipiente a ");
        buf.append(" left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo");
        buf.append(" where  a.fil_codigo = ?");
        buf.append(" and a.req_codigo = ?");
        buf.append(" and a.exa_codigo = ? ");
        buf.append(" and a.mco_codigo = ?");
        buf.append(" and a.ere_tipo = '").append("C").append("'");
        buf.append(" order by a.rec_codigo, a.mco_codigo ");

        String xmlLabExt = exa.getString("ele_xmllabexterno");
        String material = StringUtil.getValor(xmlLabExt, "material");

        StringBuilder idAmostra = new StringBuilder();
        Map<String, Registro> ret = new HashMap<>();
        // Closing the prepared statement also closes its ResultSet, as JDBC requires.
        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
        ps.setInt(1, req.getInt("fil_codigo"));
        ps.setInt(2, req.getInt("req_codigo"));
        ps.setString(3, exa.getString("exa_codigo"));
        ps.setInt(4, exa.getInt("mco_codigo"));
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            idAmostra.setLength(0);
            idAmostra.append(substring(Funcoes.preencheVazio(req.getString("fil_codigo"), "0", ParametrosGerais.getDigitosTuboFilial(), Funcoes.ESQUERDA), ParametrosGerais.getDigitosTuboFilial()));
            idAmostra.append(substring(Funcoes.preencheVazio(req.getString("req_codigo"), "0", ParametrosGerais.getDigitosTuboRequisicao(), Funcoes.ESQUERDA), ParametrosGerais.getDigitosTuboRequisicao()));
            idAmostra.append(substring(Funcoes.preencheVazio(String.valueOf(rs.getInt("rec_codigo")), "0", ParametrosGerais.getDigitosTuboTubo(), Funcoes.ESQUERDA), ParametrosGerais.getDigitosTuboTubo()));
            idAmostra.append(Funcoes.preencheZero(material, 2));
            // Each row Registro also carries the material and the full key, which addAmostra reads
            // as codBarrasOrigem.
            Registro reg = new Registro(rs);
            reg.setValor(ATRIBUTO_ID_MATERIAL, material);
            reg.setValor(ATRIBUTO_COD_BARRAS_ORIGEM, idAmostra.toString());
            ret.put(idAmostra.toString(), reg);
        }
        }

        return ret;
    }

    private void escreveMedico(Registro r, Map<String, String> atributos) {
        String crm = geraCrm(r);
        // The shared map is cleared first, so a doctor without a valid registration is written as
        // an empty leaf element.
        atributos.clear();
        if (crm != null) {
            atributos.put(ATRIBUTO_ID_LIS, crm);
            atributos.put(ATRIBUTO_CRM, r.getString("med_crm"));
            atributos.put(ATRIBUTO_NOME, r.getString("med_nome"));
            atributos.put(ATRIBUTO_CRM_UF, r.getString("med_uf"));
        }

        xml.abrirTag(TAG_MEDICO, atributos, true);
    }

    /**
     * Writes one exam element. Its idLis is the requisição idLis followed by
     * "|exa_codigo|mco_codigo", its amostras attribute is the comma-joined ids from
     * escreverAmostras, and the external exam code is read from the nested "exame" then "codigo"
     * values of the lab XML.
     */
    private void escreverExameXML(Registro e, String requisicao_lis) {
        Map<String, String> dadosAdicionais = e.getValor("dadosadicionais", Map.class);
        e.getString("possuiCurva");
        
        String lis = e.getString("exa_codigo") + "|" + e.getString("mco_codigo");
        Map<String, String> atributos = new TreeMap<>();
        List<String> am = e.getValor(TAG_ID_AMOSTRAS, List.class);
        String amostras = StringUtil.implode(am, ",");
        String ex = StringUtil.getValor(e.getString("ele_xmllabexterno"), "exame");
        String idExame = StringUtil.getValor(ex, "codigo");

        atributos.put(ATRIBUTO_ID_LIS_EXAME, String.format("%s|%s", requisicao_lis, lis));
        atributos.put(ATRIBUTO_AMOSTRAS, amostras);
        atributos.put(ATRIBUTO_ID_EXAME, idExame);
        
            // The exam note is added only when present, after passing through tratarEntidadesHTML.
            if (!Funcoes.textoVazio(e.getString("exr_observacao"))){
                atributos.put(ATRIBUTO_OBSERVACAO_EXAME, StringUtil.tratarEntidadesHTML(e.getString("exr_observacao"), false));
            }
        // Extra data counts only if at least one key lacks "possuiCurva"; curve keys alone still
        // give a leaf element.
        boolean possuiDadosAdicionais = (dadosAdicionais != null && dadosAdicionais.size() > 0);
        if (possuiDadosAdicionais) {
            possuiDadosAdicionais = false;
            for (String key : dadosAdicionais.keySet()) {
                if (!key.contains("possuiCurva")) {
                    possuiDadosAdicionais = true;
                }
            }
        }
        
        // When extra data exists, the element stays open and escreverDadosAdicionais closes it.
        xml.abrirTag("exame", atributos, !possuiDadosAdicionais);

        if (possuiDadosAdicionais) {
            escreverDadosAdicionais(dadosAdicionais, atributos);
        }
    }

    /**
     * Each key without "possuiCurva" becomes a child element named after the key, holding its
     * value in a "valor" attribute. The method also closes the exam element, so it must follow an
     * abrirTag("exame") written with children.
     */
    private void escreverDadosAdicionais(Map<String, String> dadosAdicionais, Map<String, String> atributos) {
        xml.abrirTag("dadosAdicionais");

        for (String key : dadosAdicionais.keySet()) {
            atributos.clear();
            if (!key.contains("possuiCurva")) {
                atributos.put(ATRIBUTO_VALOR, dadosAdicionais.get(key));
                xml.abrirTag(key, atributos, true);
            }
        }

        xml.fecharTag("dadosAdicionais");
        xml.fecharTag("exame");
    }

    /**
     * Returns null when the council, number or state is empty or the number is longer than five
     * characters; otherwise "CONSELHO-NUMERO-UF" in upper case, so "crm", "1234", "sp" gives
     * "CRM-1234-SP".
     */
    private String geraCrm(Registro r) {
        if (Funcoes.textoVazio(r.getString("med_conselho"))
                || Funcoes.textoVazio(r.getString("med_crm"))
                || Funcoes.textoVazio(r.getString("med_uf"))
                || r.getString("med_crm").length() > 5) {
            return null;
        }
        return String.format("%s-%s-%s", r.getString("med_conselho"), r.getString("med_crm"), r.getString("med_uf")).toUpperCase();
    }

    /**
     * Joins the distinct medication descriptions of the requisição with commas; returns "" when
     * there are none.
     */
    private String getMedicamentos(Statement st, Registro req) throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("select distinct b.mto_descricao from requisicaomedicamento a");
        bui.append(" left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo");
        bui.append(" where a.fil_codigo =  ?");
        bui.append(" and a.req_codigo =  ?");

        try (PreparedStatement ps = st.getConnection().prepareStatement(bui.toString())) {
            ps.setInt(1, req.getInt("fil_codigo"));
            ps.setInt(2, req.getInt("req_codigo"));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                List<String> med = new ArrayList<>();
                do {
                    med.add(rs.getString("mto_descricao"));
                } while (rs.next());
                return StringUtil.implode(med, ",");
            }
        }
        return "";
    }

    @Override
    public int getMaiorCodigoLote(
            String numeroLote,
            String codigoConvenio,
            LaboratorioExterno configuracaoLabExterno,
            Statement st,
            String filial) {
        // Gives max(lex_codigo) + 1 for the lab and filial, so a maximum of 41 gives 42; with no
        // lots the aggregate is SQL NULL, and getInt turns it into 0.
        try (PreparedStatement ps = st.getConnection().prepareStatement("select max(lex_codigo) + 1 as codigo from loteexterno"
                    + " where lae_codigo = ? and fil_codigo = ?")) {
            // Non-numeric codes throw NumberFormatException, which is caught together with SQL
            // errors and also yields 0.
            ps.setInt(1, Integer.parseInt(String.valueOf(configuracaoLabExterno.codigoLab).trim()));
            ps.setInt(2, Integer.parseInt(String.valueOf(filial).trim()));
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("codigo");
        } catch (SQLException | NumberFormatException e) {
        }
        return 0;
    }

    /**
     * Keeps at most endIndex leading characters: ("12345", 3) gives "123", and shorter strings are
     * returned whole.
     */
    private String substring(String str, int endIndex) {
        return str.substring(0, str.length() > endIndex ? endIndex : str.length());
    }

    // valida se os exames possuem etiqueta de coleta
    private String validaExames(Statement st, List<Registro> requisicoes) {
        // Builds one query for every requisição. Each requisição adds an OR group that holds OR-ed
        // exam/material pairs, and the parameters are collected in the same order as the
        // placeholders. Rows are kept when their recipient type is neither 'T' nor 'C', or when
        // the left join found no recipient at all.
        StringBuilder ret = new StringBuilder();
        List<Object> parametros = new ArrayList<>();
        StringBuilder buf = new StringBuilder("select distinct a.fil_codigo, a.req_codigo, a.exa_codigo, b.ere_tipo from examerequisicao a ");
        
        buf.append("left join examerequisicaorecipiente b on a.fil_codigo = b.fil_codigo ");
        buf.append("and a.req_codigo = b.req_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("where ( ");
        for (Registro reg : requisicoes) {
            buf.append(" \n(a.fil_codigo = ?").append("  and  a.req_codigo =?").append(" and (");
            parametros.add(reg.getInt("fil_codigo"));
            parametros.add(reg.getInt("req_codigo"));
            List<Registro> exames = (List<Registro>) reg.getValor("listaexames");
            for (Registro exa : exames) {
                buf.append("(a.exa_codigo = ?");
                buf.append(" and  a.mco_codigo = ?").append(")");
                parametros.add(exa.getString("exa_codigo"));
                parametros.add(exa.getInt("mco_codigo"));
                // " or " is added unless this exam's codes equal those of the list's last exam.
                if (!(exa.getString("exa_codigo") + exa.getString("mco_codigo")).equals(exames.get(exames.size() - 1).getString("exa_codigo") + exames.get(exames.size() - 1).getString("mco_codigo"))) {
                    buf.append(" or ");
                }
            }
            buf.append("))");
            // Requisição groups are joined the same way, by comparing with the last requisição
            // code.
            if (!reg.getString("req_codigo").equals(requisicoes.get(requisicoes.size() - 1).getString("req_codigo"))) {
                buf.append(" or ");
            }
        }
        buf.append(") ");

        buf.append(" and  (b.ere_tipo <> '").append("T").append("' and  b.ere_tipo <> '")
                .append("C").append("' or b.ere_tipo is null ) order by a.fil_codigo, a.req_codigo ");

        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
            for (int p = 0; p < parametros.size(); p++) {
                ps.setObject(p + 1, parametros.get(p));
            }
            ResultSet rs = ps.executeQuery();
            String codigoReq = "";
            // Rows are ordered by requisição, so a new code starts a "\n Req.: 45 Exames: GLI"
            // line and later exams of that code append ", COL".
            while (rs.next()) {
                if (!rs.getString("req_codigo").equals(codigoReq)) {
                    codigoReq = rs.getString("req_codigo");
                    ret.append("\n Req.: ").append(rs.getString("req_codigo")).append(" Exames: ").append(rs.getString("exa_codigo"));
                } else {
                    ret.append(", ").append(rs.getString("exa_codigo"));
                }
            }
        } catch (SQLException e) {
            // An SQL error is shown, and the partial text is returned, so the export can still
            // continue.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaAtitude: 578");
        }

        return ret.toString();
    }
}
