/*
 * Imports an external lab's exam catalog from an XML file into that lab's examesdb rows and keeps
 * the links to Evtevex exams in step. importarExamesCerba drives the flow: parseXml and parse turn
 * each exame element into a Registro keyed by cd_db, then the old rows and links are loaded,
 * deletaExame and insertExame rewrite the lab's exams using getXml output, and each link is saved
 * again with the new XML or with null. getExame(String, ...) reverses getXml by rebuilding a
 * Registro from stored XML with text lookups. All database steps share the statement from Conexao
 * and end in arquivaSQL or anulaSQL, and a static flag records an empty file for isArquivoValido.
 */
package evtevex.laboratorio.util.parsers.cerba;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.util.xml.XMLUtil;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * tag: <TT>{@value #TAG_EXAMES}</TT>
 * <br><TT>{@value #ATRIBUTO_CD_EXAME}</TT>
 * <br><TT>{@value #ATRIBUTO_CD_DB}</TT>
 * <br><TT>{@value #ATRIBUTO_DATA}</TT>
 * <br><TT>{@value #ATRIBUTO_SEXO}</TT>
 * <br><TT>{@value #ATRIBUTO_IDADE}</TT>
 * <br><TT>{@value #ATRIBUTO_IDADE_DIAS}</TT>
 * <br><TT>{@value #TAG_VALOR_REF}</TT>
 * 
 *
 */
public class ParserImportacaoCerba {

    // exames

    /**
     * tag
     */
    public final static String TAG_EXAMES = "exames";

    /**
     * tag
     */
    public final static String TAG_DB = "db";

    /**
     * tag
     */
    public final static String TAG_EXAME = "exame";

    /**
     * tag
     */
    public final static String TAG_CD_EXAME = "cd_exame";

    /**
     * tag
     */
    public final static String TAG_CD_DB = "cd_db";

    /**
     * tag
     */
    public final static String TAG_DS_EXAME = "ds_exame";

    /**
     * tag
     */
    public final static String TAG_SINONIMO = "sinonimo";

    /**
     * tag
     */
    public final static String TAG_METODOLOGIA = "metodologia";

    /**
     * tag
     */
    public final static String TAG_MATERIAL = "material";

    /**
     * tag
     */
    public final static String TAG_VOLUME_OBRIGATORIO = "volume_obrigatorio";
    
    /**
     * Substituída por duas:
     * {@value #TAG_ALTURA_OBRIGATORIO} e {@value #TAG_PESO_OBRIGATORIO}.
     */
    @Deprecated
    public final static String TAG_PESO_E_ALTURA_OBRIGATORIO = "peso_e_altura_obrigatorio";

    /**
     * tag
     */
    public final static String TAG_ALTURA_OBRIGATORIO = "peso_obrigatorio";

    /**
     * tag
     */
    public final static String TAG_PESO_OBRIGATORIO = "altura_obrigatorio";

    /**
     * tag
     */
    public final static String TAG_DATA_ALTERACAO = "data_alteracao";
    
    /**
     * tag
     */
    public final static String TAG_DATA_ALTERACAO_LAUDO = "data_alteracao_laudo";

    /**
     * tag
     */
    public final static String TAG_ALTERAR_MATERIAL = "alterar_Material";

    /**
     * tag
     */
    @Deprecated
    public final static String TAG_TEXTO_PADRAO = "texto_padrao";

    /**
     * tag
     */
    public final static String TAG_PARAMETROS = "parametros";

    // parametros

    /**
     * tag
     */
    public final static String TAG_PARAMETRO = "parametro";

    /**
     * tag
     */
    public final static String TAG_VALOR_REFERENCIA = "valorReferencia";

    /**
     * tag
     */
    public final static String TAG_VALOR_REF = "valorRef";

    /**
     * Parameter attributes. parse reads them from attributes of a parametro element, while getXml
     * writes them and getExame reads them back as child elements.
     */
    public final static String ATRIBUTO_SEQUENCIA = "sequencia";

    public final static String ATRIBUTO_CD_PARAMETRO = "cd_parametro";

    public final static String ATRIBUTO_DS_PARAMETRO = "ds_parametro";

    public final static String ATRIBUTO_UNIDADE = "unidade";

    public final static String ATRIBUTO_TIPO = "tipo";

    public final static String ATRIBUTO_METODOLOGIA_PARAMETRO = "metodologia_parametro";

    public final static String ATRIBUTO_POSSUI_VR = "possui_vr";

    // valor de referencia

    private final static String ATRIBUTO_CD_EXAME = "cd_exame";

    /**
     * Same string as TAG_CD_DB, so a record from parse, which sets TAG_CD_DB, is read here under
     * the same key. The same holds for ATRIBUTO_CD_EXAME and TAG_CD_EXAME.
     */
    private final static String ATRIBUTO_CD_DB = "cd_db";

    /**
     * Reference-value attributes. parse reads them from a valorReferencia element's attributes,
     * getXml writes them as children of valorReferencia, and getExame reads them back.
     */
    private final static String ATRIBUTO_DATA = "data";

    private final static String ATRIBUTO_SEXO = "sexo";
    
    private final static String ATRIBUTO_IDADE = "idade";
    
    private final static String ATRIBUTO_IDADE_DIAS = "idade_dias";

    // EVTEVEX
    public final static String TAG_EXAME_EVTEVEX = "exa_codigo";

    public final static String TAG_MATERIAL_EVTEVEX = "mco_codigo";

    // dados adicionais

    public final static String TAG_DADOS_ADICIONAIS = "dadosAdicionais";

    /**
     * Each additional-data item is written as a dado element holding a dadoAdicional name and a
     * selecionado flag.
     */
    public final static String TAG_DADO_ADICIONAL = "dadoAdicional";

    public final static String TAG_DADO = "dado";

    /**
     * getXml writes these as dadoAdicional names when it derives items from the required flags of
     * an exam that has no stored list.
     */
    public final static String TAG_ALTURA = "Altura";

    public final static String TAG_PESO = "Peso";

    public final static String TAG_VOLUME = "Volume";

    public final static String TAG_SELECIONADO = "selecionado";
    
    // resultados ---------------------------------------------------------------------------

    public final static String TAG_CT_LOTE_RESULTADOS_V1 = "ct_LoteResultados_v1";
    
    public final static String TAG_NUMERO_LOTE = "NumeroLote";
    
    public final static String TAG_CODIGO_APOIADO = "CodigoApoiado";
    
    public final static String TAG_LISTA_RESULTADOS = "ListaResultados";
    
    public final static String TAG_CT_RESULTADO_V1 = "ct_Resultado_v1";
    
    public final static String TAG_NUMERO_ATENDIMENTO_APOIADO = "NumeroAtendimentoApoiado";
    
    public final static String TAG_NUMERO_ATENDIMENTO_CERBA = "NumeroAtendimentoCerba";
    
    public final static String TAG_RG_PACIENTE_APOIOADO = "RGPacienteApoiado";

    public final static String TAG_RG_PACIENTE_DB = "RGPacienteDB";

    public final static String TAG_LISTA_RESULTADO_PROCEDIMENTOS = "ListaResultadoProcedimentos";
    
    public final static String TAG_CT_RESULTADO_PROCEDIMENTOS_V1 = "ct_ResultadoProcedimentos_v1";
    
    public final static String TAG_CODIGO_EXAME_CERBA = "CodigoExameCerba";
    
    public final static String TAG_VERSAO_LAUDO = "VersaoLaudo";
    
    public final static String TAG_DESCRICAO_METODOLOGIA = "DescricaoMetodologia";
   
    public final static String TAG_DESCRICAO_REGIAO_COLETA = "DescricaoRegiaoColeta";

    public final static String TAG_LISTA_RESULTADO_TEXTO = "ListaResultadoTexto";

    public final static String TAG_CT_RESULTADO_TEXTO_V1 = "ct_ResultadoTexto_v1";
    
    public final static String TAG_CODIGO_PARAMETRO_DB = "CodigoParametroDB";
    
    public final static String TAG_VALOR_RESULTADO = "ValorResultado";
    
    public final static String TAG_UNIDADE_MEDIDA = "UnidadeMedida";
    
    public final static String TAG_DATA_HORA_LIBERACAO_CLINICA = "DataHoraLiberacaoClinica";   
    
    public final static String TAG_NOME_LIBERADOR_CLINICO = "NomeLiberadorClinico";
    
    public final static String TAG_OBSERVACAO1 = "Observacao1";
    
    public final static String TAG_OBSERVACAO2 = "Observacao2";
    
    public final static String TAG_OBSERVACAO3 = "Observacao3";
    
    public final static String TAG_OBSERVACAO4 = "Observacao4";
    
    public final static String TAG_OBSERVACAO5 = "Observacao5";

    public final static String TAG_LISTA_RESULTADO_IMAGEM = "ListaResultadoImagem";
    
    public final static String TAG_VALOR_RESULTADO_IMAGEM = "ValorResultadoImagem";
    
    public final static String TAG_CT_RESULTADO_IMAGEM_V1 = "ct_ResultadoImagem_v1";
    
    // ---------------------------------------------------------------------------------------
    
    private static boolean isArquivoValido = false;

    /**
     * Returns null when the file can't be parsed and also when it holds no exam. Only the second
     * case sets isArquivoValido. Otherwise it returns the previously stored exams whose codes are
     * missing from the file. The progress bar, if given, is reset twice: first for the insertions
     * and then for the relinked exams.
     */
    public static Map<String, Registro> importarExamesCerba(JFileChooser chooser, int codigoLabExterno, JProgressBar progress) throws IOException {
        Map<String, Registro> examesNovos = new HashMap<String, Registro>();
        Map<String, Registro> examesExcluidos = new HashMap<String, Registro>();

        // parseXml returns null only when the file could not be analysed, and an empty map when no
        // exame element was found. The two checks below rely on that difference.
        Map<String, Registro> listaParse = parseXml(chooser, codigoLabExterno);

        if (listaParse == null)
            return null;

        if (listaParse.isEmpty()) {
            isArquivoValido = true;
            return null;
        }

        // Because the empty case has already returned, the size check below always passes here.
        // Only a null statement skips the database work, and then an empty map is returned.
        examesNovos.putAll(listaParse);

        Statement st = Conexao.getStatement();
        if (st != null && examesNovos.size() > 0) {
            try {
                // Both old sets are loaded before deletaExame runs. Once the lab's rows are
                // replaced they can no longer be compared with the file. The relations are keyed
                // by the cd_db in their stored XML, and the old exams by the edb_codexame column.
                Map<String, Registro> examesAntigosRelac = getExamesRelacionados(codigoLabExterno);
                Map<String, Registro> examesAntigos = loadExamesDB(st, codigoLabExterno);

                // The same literal 8 is passed to insertExame below, so the delete and the inserts
                // work on the same kind of row.
                IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 8);

                if (progress != null) {
                    progress.setMaximum(examesNovos.size());
                    progress.setValue(0);
                }

                // Every parsed exam advances the bar, including those that inserirExamesCerba
                // skips.
                inserirExamesCerba(examesNovos, st, codigoLabExterno, progress);

                // Keeps only the new records that some old relation points at. They are matched by
                // key, so an exam whose cd_db changed between files counts as removed rather than
                // relinked.
                Set<Registro> examesNovosRel = new HashSet<Registro>();

                for (String key : examesAntigosRelac.keySet())
                    if (examesNovos.containsKey(key))
                        examesNovosRel.add(examesNovos.get(key));

                if (progress != null) {
                    progress.setMaximum(examesNovosRel.size());
                    progress.setValue(0);
                }

                for (Registro ex : examesNovosRel) {
                    if (progress != null) {
                        progress.setValue(progress.getValue() + 1);
                    }

                    // ex's cd_db is the key that matched above, so this lookup finds the old
                    // relation. Its Evtevex exam and material codes are copied onto the new record
                    // before it is serialized again.
                    Registro exAntigo = examesAntigosRelac.get(ex.getString(ATRIBUTO_CD_DB));
                    ex.setValor(TAG_EXAME_EVTEVEX, exAntigo.getString(TAG_EXAME_EVTEVEX));
                    ex.setValor(TAG_MATERIAL_EVTEVEX, exAntigo.getString(TAG_MATERIAL_EVTEVEX));
                    // This copies the old relation's exam-level valorReferencia value onto the new
                    // record alongside the two codes.
                    ex.setValor(TAG_VALOR_REFERENCIA, exAntigo.getString(TAG_VALOR_REFERENCIA));

                    if (!Funcoes.textoVazio(ex.getString(TAG_MATERIAL_EVTEVEX))
                            && !Funcoes.textoVazio(ex.getString(TAG_EXAME_EVTEVEX))) {
                        // The saved XML is rebuilt from the new record, so the relation takes the
                        // file's current fields with the old codes. A non-numeric mco_codigo
                        // throws NumberFormatException, which the catch below turns into anulaSQL.
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getString(TAG_EXAME_EVTEVEX),
                                Integer.parseInt(ex.getString(TAG_MATERIAL_EVTEVEX)), StringUtil.textoDB(getXml(ex)));
                    }
                }

                // An old examesdb key that is missing from the file is reported to the caller. If
                // it also had a relation, that relation is saved again below.
                Set<Registro> examesExcluidosRel = new HashSet<Registro>();
                for (String key : examesAntigos.keySet()) {
                    if (!examesNovos.containsKey(key)) {
                        examesExcluidos.put(key, examesAntigos.get(key));
                        if (examesAntigosRelac.containsKey(key)) {
                            examesExcluidosRel.add(examesAntigosRelac.get(key));
                        }
                    }
                }

                for (Registro ex : examesExcluidosRel) {
                    if (!Funcoes.textoVazio(ex.getString(TAG_MATERIAL_EVTEVEX))
                            && !Funcoes.textoVazio(ex.getString(TAG_EXAME_EVTEVEX))) {
                        // Exams that left the catalog keep their Evtevex codes in the call, but
                        // null is passed in place of the XML.
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getString(TAG_EXAME_EVTEVEX),
                                Integer.parseInt(ex.getString(TAG_MATERIAL_EVTEVEX)), null);
                    }
                }

                // arquivaSQL is reached only after the delete, the inserts and both relation
                // passes finish. Any exception in between goes to anulaSQL instead.
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                    e.printStackTrace();
                }
                // The error is shown but not rethrown, so the caller still gets examesExcluidos.
                // It holds whatever was added before the failure, which may be nothing.
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoDB: 293");
            }
        }

        return examesExcluidos;
    }

    /** Metodo booleano que valida a aplicacao a partir do resultado do parser do xml. Se o arquivo 
 escolhido não possui exames o metodo retorna true caso exista exames retorna false*/
    public static boolean isArquivoValido() {
        // Only the empty-file path of importarExamesCerba sets this flag, and nothing in this
        // class sets it back to false. Once true it stays true for later imports in the same run.
        return isArquivoValido;
    }

    /**
     * Joins the two codes with a pipe. For example, "GLI" and "1" give "GLI|1".
     */
    private static String getCodExame(String mnemonicoExame, String codigoMaterial) {
        return String.format("%s|%s", mnemonicoExame, codigoMaterial);
    }

    /**
     * Serialises an exam into a db > exame document, the form insertExame and
     * salvaExameMatColetaLabExterno store and getExame(String, ...) reads back. The field order
     * here is the element order in the stored text.
     */
    public static String getXml(Registro exame) {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir(TAG_DB);
            xml.abrir(TAG_EXAME);
            xml.escrever(TAG_CD_EXAME, exame.getString(ATRIBUTO_CD_EXAME));
            xml.escrever(TAG_CD_DB, exame.getString(ATRIBUTO_CD_DB));
            xml.escrever(TAG_DS_EXAME, exame.getString(TAG_DS_EXAME));
            xml.escrever(TAG_SINONIMO, exame.getString(TAG_SINONIMO));
            xml.escrever(TAG_METODOLOGIA, exame.getString(TAG_METODOLOGIA));
            xml.escrever(TAG_MATERIAL, exame.getString(TAG_MATERIAL));
            xml.escrever(TAG_VOLUME_OBRIGATORIO, exame.getString(TAG_VOLUME_OBRIGATORIO));
            xml.escrever(TAG_ALTURA_OBRIGATORIO, exame.getString(TAG_ALTURA_OBRIGATORIO));
            xml.escrever(TAG_PESO_OBRIGATORIO, exame.getString(TAG_PESO_OBRIGATORIO));
            xml.escrever(TAG_PESO_E_ALTURA_OBRIGATORIO, exame.getString(TAG_PESO_E_ALTURA_OBRIGATORIO));
            xml.escrever(TAG_ALTERAR_MATERIAL, exame.getString(TAG_ALTERAR_MATERIAL));
            xml.escrever(TAG_DATA_ALTERACAO_LAUDO, exame.getString(TAG_DATA_ALTERACAO_LAUDO));
            xml.escrever(TAG_TEXTO_PADRAO, exame.getString(TAG_TEXTO_PADRAO));

            // A stored list of additional data, such as one rebuilt by getExame, is written as it
            // is. Only when it is missing or empty are items derived from the required flags.
            @SuppressWarnings("unchecked")
            List<Registro> dadosAd = exame.getValor(TAG_DADOS_ADICIONAIS, List.class);
            if (dadosAd != null && !dadosAd.isEmpty()) {
                xml.abrir(TAG_DADOS_ADICIONAIS);
                for (Registro registro : dadosAd) {
                    xml.abrir(TAG_DADO);
                    xml.escrever(TAG_DADO_ADICIONAL, registro.getString(TAG_DADO_ADICIONAL));
                    xml.escrever(TAG_SELECIONADO, registro.getString(TAG_SELECIONADO));
                    xml.fechar(TAG_DADO);
                }
                xml.fechar(TAG_DADOS_ADICIONAIS);
            } else {
                xml.abrir(TAG_DADOS_ADICIONAIS);
                // Each flag that StringUtil.getBoolean accepts adds one selected item. For
                // example, only volume_obrigatorio true gives a single dado with dadoAdicional
                // Volume and selecionado true.
                if (StringUtil.getBoolean(exame.getString(TAG_VOLUME_OBRIGATORIO))) {
                    xml.abrir(TAG_DADO);
                    xml.escrever(TAG_DADO_ADICIONAL, TAG_VOLUME);
                    xml.escrever(TAG_SELECIONADO, Boolean.TRUE.toString());
                    xml.fechar(TAG_DADO);
                }
                // TAG_ALTURA_OBRIGATORIO holds the string peso_obrigatorio, so this branch writes
                // the Peso item. The next branch pairs altura_obrigatorio with Altura in the same
                // way.
                if (StringUtil.getBoolean(exame.getString(TAG_ALTURA_OBRIGATORIO))) {
                    xml.abrir(TAG_DADO);
                    xml.escrever(TAG_DADO_ADICIONAL, TAG_PESO);
                    xml.escrever(TAG_SELECIONADO, Boolean.TRUE.toString());
                    xml.fechar(TAG_DADO);
                }
                if (StringUtil.getBoolean(exame.getString(TAG_PESO_OBRIGATORIO))) {
                    xml.abrir(TAG_DADO);
                    xml.escrever(TAG_DADO_ADICIONAL, TAG_ALTURA);
                    xml.escrever(TAG_SELECIONADO, Boolean.TRUE.toString());
                    xml.fechar(TAG_DADO);
                }
                xml.fechar(TAG_DADOS_ADICIONAIS);
            }
            // Reads the parameter map under the parametro key, the key parse fills with the
            // parameters of a newly read file.
            @SuppressWarnings("unchecked")
            Map<String, Registro> parametros = exame.getValor(TAG_PARAMETRO, Map.class);
            // The parametros element is written even when there are no parameters, so the stored
            // XML always has it.
            xml.abrir(TAG_PARAMETROS);
            if (parametros != null && !parametros.isEmpty()) {
                // The iteration order of a HashMap is unspecified, so parameters come out in no
                // fixed order. Each one carries its own sequencia element.
                for (String key : parametros.keySet()) {
                    xml.abrir(TAG_PARAMETRO);
                    xml.escrever(ATRIBUTO_SEQUENCIA, parametros.get(key).getString(ATRIBUTO_SEQUENCIA));
                    xml.escrever(ATRIBUTO_CD_PARAMETRO, parametros.get(key).getString(ATRIBUTO_CD_PARAMETRO));
                    xml.escrever(ATRIBUTO_DS_PARAMETRO, parametros.get(key).getString(ATRIBUTO_DS_PARAMETRO));
                    xml.escrever(ATRIBUTO_UNIDADE, parametros.get(key).getString(ATRIBUTO_UNIDADE));
                    xml.escrever(ATRIBUTO_TIPO, parametros.get(key).getString(ATRIBUTO_TIPO));
                    xml.escrever(ATRIBUTO_METODOLOGIA_PARAMETRO, parametros.get(key).getString(ATRIBUTO_METODOLOGIA_PARAMETRO));
                    xml.escrever(ATRIBUTO_POSSUI_VR, parametros.get(key).getString(ATRIBUTO_POSSUI_VR));
                    xml.escrever(TAG_TEXTO_PADRAO, parametros.get(key).getString(TAG_TEXTO_PADRAO));
                    // A valorReferencia element is written only for parameters that have one.
                    // Without it, getExame leaves that key unset on read-back.
                    if (parametros.get(key).getValor(TAG_VALOR_REFERENCIA) != null) {
                        Registro valorRef = parametros.get(key).getValor(TAG_VALOR_REFERENCIA, Registro.class);
                        xml.abrir(TAG_VALOR_REFERENCIA);
                        xml.escrever(ATRIBUTO_CD_EXAME, valorRef.getString(ATRIBUTO_CD_EXAME));
                        xml.escrever(ATRIBUTO_CD_DB, valorRef.getString(ATRIBUTO_CD_DB));
                        xml.escrever(ATRIBUTO_CD_PARAMETRO, valorRef.getString(ATRIBUTO_CD_PARAMETRO));
                        xml.escrever(ATRIBUTO_DATA, valorRef.getString(ATRIBUTO_DATA));
                        xml.escrever(ATRIBUTO_SEXO, valorRef.getString(ATRIBUTO_SEXO));
                        xml.escrever(ATRIBUTO_IDADE, valorRef.getString(ATRIBUTO_IDADE));
                        xml.escrever(ATRIBUTO_IDADE_DIAS, valorRef.getString(ATRIBUTO_IDADE_DIAS));
                        xml.escrever(TAG_VALOR_REF, valorRef.getString(TAG_VALOR_REF));
                        xml.fechar(TAG_VALOR_REFERENCIA);
                    }
                    xml.fechar(TAG_PARAMETRO);
                }
            }
            xml.fechar(TAG_PARAMETROS);
            xml.fechar(TAG_EXAME);
            xml.fechar(TAG_DB);

        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoDB: 187");
        }
        // After a builder error the message is shown and xml.getXML() is still returned, so
        // callers get a string rather than an exception.
        return xml.getXML();
    }

    /**
     * Inserts one examesdb row per parsed exam. The text values go through StringUtil.textoDB
     * because insertExame receives them as SQL text.
     */
    private static void inserirExamesCerba(Map<String, Registro> examesNovos, Statement st,
            int codigoLabExterno, JProgressBar progress) throws SalvaDadosException, SQLException {
        for (Registro ex : examesNovos.values()) {
            if (progress != null)
                progress.setValue(progress.getValue() + 1);

            // An exam lacking a cd_db or a material is not inserted. It still counts on the
            // progress bar and can still be matched in the relation pass.
            if (!Funcoes.textoVazio(ex.getString(ATRIBUTO_CD_DB))
                    && !Funcoes.textoVazio(ex.getString(TAG_MATERIAL))) {
                IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno,
                        8, ex.getString(ATRIBUTO_CD_DB), StringUtil.textoDB(ex.getString(TAG_DS_EXAME)),
                        StringUtil.textoDB(ex.getString(TAG_MATERIAL)), StringUtil.textoDB(getXml(ex)));
            }
        }
    }

    /**
     * Loads the relations of this lab that have stored XML, keyed by the cd_db inside that XML. It
     * returns an empty map when there is no statement or the query fails, so the import continues
     * as if no exam were linked.
     */
    private static Map<String, Registro> getExamesRelacionados(int codigoLabExterno) {
        String SQL = "";
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
                bui.append("from examematcoletalabexterno a \n");
                // The condition on b.fil_codigo below keeps only rows that found a matching
                // labexterno row, so this left join behaves like an inner join.
                bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
                bui.append("where \n");
                bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("  a.lae_codigo = ").append(codigoLabExterno).append(" and \n");
                bui.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

                // The result set has exactly the three columns that getExame(ResultSet) reads:
                // ele_xmllabexterno, exa_codigo and mco_codigo.
                return getExames(Conexao.executeQuery(st, SQL + bui.toString()));
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
                        "ParserImportacaoDB: 401");
            }
        }
        return new HashMap<String, Registro>();
    }

    /**
     * Looks up one stored exam by its code and rebuilds it from edb_xml without Evtevex codes. It
     * returns null when there is no statement, no row or an SQL error.
     */
    private static Registro getExame(int codigoLabExterno, String exame) {
        String SQL = "";
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append(" fil_codigo, lae_codigo, edb_codexame, edb_descricaoexame, edb_descricaomaterial, edb_xml ");
                bui.append(" from examesdb ");
                bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                bui.append(" and lae_codigo = ").append(codigoLabExterno);
                bui.append(" and edb_codexame = ? ");

                // The exam code is bound as a parameter because it is text taken from data. The
                // branch and lab values are numbers and are appended directly.
                PreparedStatement ps = st.getConnection().prepareStatement(bui.toString());
                ps.setString(1, exame);
                ResultSet rs = ps.executeQuery();
                if (!rs.next())
                    return null;

                return getExame(rs.getString("edb_xml"), null, null);

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoDB: 498");
            }
        }
        return null;
    }

    /**
     * rs.first() returns false on an empty result, which leaves the map empty. When two rows carry
     * the same cd_db in their XML, the later one replaces the earlier.
     */
    private static Map<String, Registro> getExames(ResultSet rs) throws SQLException {
        Map<String, Registro> list = new HashMap<String, Registro>();
        if (rs.first()) {
            do {
                Registro ex = getExame(rs);
                list.put(ex.getString(ATRIBUTO_CD_DB), ex);
            } while (rs.next());
        }
        return list;
    }

    /**
     * TAG_EXAME_EVTEVEX and TAG_MATERIAL_EVTEVEX double as the column names exa_codigo and mco_codigo.
     */
    public static Registro getExame(ResultSet rs) throws SQLException {
        return getExame(rs.getString("ele_xmllabexterno"), rs.getString(TAG_EXAME_EVTEVEX), rs.getString(TAG_MATERIAL_EVTEVEX));
    }

    /**
     * Rebuilds an exam from stored XML by text lookups with StringUtil, not a DOM. The Evtevex codes
     * are set only when both are non-empty.
     */
    public static Registro getExame(String xml, String exameEvtevex, String materialEvtevex) {
        Registro exame = new Registro();
        if (!Funcoes.textoVazio(exameEvtevex) && !Funcoes.textoVazio(materialEvtevex)) {
            exame.setValor(TAG_EXAME_EVTEVEX, exameEvtevex);
            exame.setValor(TAG_MATERIAL_EVTEVEX, materialEvtevex);
        }
        // Every field below is looked up inside the exame element's text, so tags outside exame
        // are ignored.
        String xmlExame = StringUtil.getValor(xml, TAG_EXAME);
        exame.setValor(TAG_CD_EXAME, StringUtil.getValor(xmlExame, TAG_CD_EXAME));
        // This is the same key as ATRIBUTO_CD_DB, which getExames and importarExamesCerba use to
        // key and match these records.
        exame.setValor(TAG_CD_DB, StringUtil.getValor(xmlExame, TAG_CD_DB));
        exame.setValor(TAG_DS_EXAME, StringUtil.getValor(xmlExame, TAG_DS_EXAME));
        exame.setValor(TAG_SINONIMO, StringUtil.getValor(xmlExame, TAG_SINONIMO));
        exame.setValor(TAG_METODOLOGIA, StringUtil.getValor(xmlExame, TAG_METODOLOGIA));
        exame.setValor(TAG_MATERIAL, StringUtil.getValor(xmlExame, TAG_MATERIAL));
        exame.setValor(TAG_VOLUME_OBRIGATORIO, StringUtil.getValor(xmlExame, TAG_VOLUME_OBRIGATORIO));
        exame.setValor(TAG_PESO_E_ALTURA_OBRIGATORIO, StringUtil.getValor(xmlExame, TAG_PESO_E_ALTURA_OBRIGATORIO));
        exame.setValor(TAG_ALTURA_OBRIGATORIO, StringUtil.getValor(xmlExame, TAG_ALTURA_OBRIGATORIO));
        exame.setValor(TAG_PESO_OBRIGATORIO, StringUtil.getValor(xmlExame, TAG_PESO_OBRIGATORIO));
        exame.setValor(TAG_ALTERAR_MATERIAL, StringUtil.getValor(xmlExame, TAG_ALTERAR_MATERIAL));
        // Text written under data_alteracao is preferred, and data_alteracao_laudo is used only
        // when it is empty. Either way the result is stored under the laudo key that getXml
        // writes.
        String dataALtercaoLaudo = StringUtil.getValor(xmlExame, TAG_DATA_ALTERACAO);
        if(Funcoes.textoVazio(dataALtercaoLaudo))
            dataALtercaoLaudo = StringUtil.getValor(xmlExame, TAG_DATA_ALTERACAO_LAUDO);
        exame.setValor(TAG_DATA_ALTERACAO_LAUDO, dataALtercaoLaudo);
        exame.setValor(TAG_TEXTO_PADRAO, StringUtil.getValor(xmlExame, TAG_TEXTO_PADRAO));

        // Reads every dado element. Each becomes a Registro whose selecionado is a Boolean that is
        // true only for the text "true", ignoring case.
        String[] xmlDadosAd = StringUtil.getValores(xmlExame, TAG_DADO);
        if (xmlDadosAd != null && xmlDadosAd.length > 0) {
            List<Registro> dadosAd = new ArrayList<Registro>();
            for (String xmlDado : xmlDadosAd) {
                Registro dado = new Registro();
                dado.setValor(TAG_DADO_ADICIONAL, StringUtil.getValor(xmlDado, TAG_DADO_ADICIONAL));
                dado.setValor(TAG_SELECIONADO, StringUtil.getValor(xmlDado, TAG_SELECIONADO)
                        .equalsIgnoreCase(Boolean.TRUE.toString()));

                dadosAd.add(dado);
            }
            exame.setValor(TAG_DADOS_ADICIONAIS, dadosAd);
        }

        // Here parameters are keyed by cd_parametro, whereas parse keys the same kind of record by
        // sequencia. The map is always set, even when empty.
        String[] parametros = StringUtil.getValores(xmlExame, TAG_PARAMETRO);
        Map<String, Registro> map = new HashMap<String, Registro>();
        if (parametros != null && parametros.length > 0) {
            for (String param : parametros) {
                Registro reg = new Registro();
                reg.setValor(ATRIBUTO_SEQUENCIA, StringUtil.getValor(param, ATRIBUTO_SEQUENCIA));
                reg.setValor(ATRIBUTO_CD_PARAMETRO, StringUtil.getValor(param, ATRIBUTO_CD_PARAMETRO));
                reg.setValor(ATRIBUTO_DS_PARAMETRO, StringUtil.getValor(param, ATRIBUTO_DS_PARAMETRO));
                reg.setValor(ATRIBUTO_UNIDADE, StringUtil.getValor(param, ATRIBUTO_UNIDADE));
                reg.setValor(ATRIBUTO_TIPO, StringUtil.getValor(param, ATRIBUTO_TIPO));
                reg.setValor(ATRIBUTO_METODOLOGIA_PARAMETRO, StringUtil.getValor(param, ATRIBUTO_METODOLOGIA_PARAMETRO));
                reg.setValor(ATRIBUTO_POSSUI_VR, StringUtil.getValor(param, ATRIBUTO_POSSUI_VR));
                reg.setValor(TAG_TEXTO_PADRAO, StringUtil.getValor(param, TAG_TEXTO_PADRAO));
                // A non-empty valorReferencia block becomes a nested Registro with the same fields
                // getXml writes. The joined reference lines are kept under valorRef.
                String vlrRef = StringUtil.getValor(param, TAG_VALOR_REFERENCIA);
                if (!Funcoes.textoVazio(vlrRef)) {
                    Registro valorRef = new Registro();
                    valorRef.setValor(ATRIBUTO_CD_EXAME, StringUtil.getValor(vlrRef, ATRIBUTO_CD_EXAME));
                    valorRef.setValor(ATRIBUTO_CD_DB, StringUtil.getValor(vlrRef, ATRIBUTO_CD_DB));
                    valorRef.setValor(ATRIBUTO_CD_PARAMETRO, StringUtil.getValor(vlrRef, ATRIBUTO_CD_PARAMETRO));
                    valorRef.setValor(ATRIBUTO_DATA, StringUtil.getValor(vlrRef, ATRIBUTO_DATA));
                    valorRef.setValor(ATRIBUTO_SEXO, StringUtil.getValor(vlrRef, ATRIBUTO_SEXO));
                    valorRef.setValor(ATRIBUTO_IDADE, StringUtil.getValor(vlrRef, ATRIBUTO_IDADE));
                    valorRef.setValor(ATRIBUTO_IDADE_DIAS, StringUtil.getValor(vlrRef, ATRIBUTO_IDADE_DIAS));
                    valorRef.setValor(TAG_VALOR_REF, StringUtil.getValor(vlrRef, TAG_VALOR_REF));

                    reg.setValor(TAG_VALOR_REFERENCIA, valorRef);
                }
                map.put(StringUtil.getValor(param, ATRIBUTO_CD_PARAMETRO), reg);
            }
        }

        exame.setValor(TAG_PARAMETROS, map);

        return exame;
    }

    /**
     * Returns every examesdb row of this branch and lab, rebuilt from edb_xml. Rows are keyed by
     * the edb_codexame column, not by the cd_db inside the XML, and importarExamesCerba compares
     * these keys with the file's cd_db keys.
     */
    private static Map<String, Registro> loadExamesDB(Statement st, int codigoLabExterno) throws SQLException {
        Map<String, Registro> exames = new HashMap<String, Registro>();
        StringBuilder sql = new StringBuilder();
        sql.append("select fil_codigo, lae_codigo, edb_codexame, edb_descricaoexame, edb_descricaomaterial, edb_xml ");
        sql.append(" from examesdb ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and lae_codigo = ").append(codigoLabExterno);

        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            Registro e = getExame(rs.getString("edb_xml"), null, null);
            exames.put(rs.getString("edb_codexame"), e);
        }
        return exames;
    }

    /**
     * True only when a db element with non-blank content holds an exame element that is non-blank
     * too. For example, "<db><exame>x</exame></db>" passes, while "<db></db>" and "" fail.
     */
    public static boolean isXmlValido(String xml) {
        String xmlDB = StringUtil.getValor(xml, TAG_DB);
        if (xmlDB != null && xmlDB.trim().length() > 0) {
            String xmlExame = StringUtil.getValor(xmlDB, TAG_EXAME);
            if (xmlExame != null && xmlExame.trim().length() > 0)
                return true;
        }
        return false;
    }

    /**
     * Lists the stored exams of one lab ordered by description, without Evtevex codes. The lab
     * code is a String that is appended into the SQL as it is given. Any failure yields the list
     * built so far, which is empty if the query itself failed.
     */
    public static List<Registro> getExamesImportados(String codigoLabExterno) {
        ArrayList<Registro> exames = new ArrayList<Registro>();
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select * \n");
                bui.append("from examesdb \n");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("      lae_codigo = ").append(codigoLabExterno).append(" \n");
                bui.append("order by edb_descricaoexame");
                // SQL is assigned inside the call so that the error message below can show the
                // query text.
                ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
                while (res.next())
                    exames.add(getExame(res.getString("edb_xml"), null, null));

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
                        "ParserImportacaoDB: 527");
            }
        }
        return exames;
    }

    /**
     * A file that can't be analysed is reported to the user through the Laboratorio window and
     * gives null. Only the root's direct children are passed on, so exame elements must sit right
     * under the root.
     */
    private static Map<String, Registro> parseXml(JFileChooser chooser, int codigoLabExterno) {
        Document doc = null;

        try {
            doc = XMLUtil.analisarXML(chooser.getSelectedFile());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
        }

        if (doc == null)
            return null;

        Element raiz = doc.getDocumentElement();

        return parse(XMLUtil.getElementosFilhos(raiz), codigoLabExterno);
    }

    /**
     * Builds one Registro per exame child, keyed by its cd_db. A later exam with the same cd_db
     * replaces the earlier one. Children with any other name are skipped.
     */
    private static Map<String, Registro> parse(List<Element> elements, int codigoLabExterno) {
        Map<String, Registro> examesCadastro = new HashMap<String, Registro>();
        for (Element exame : elements) {
            if (exame.getNodeName().equalsIgnoreCase(TAG_EXAME)) {
                Map<String, Registro> parametrosCadastro = new HashMap<String, Registro>();
                List<Element> fields = XMLUtil.getElementosFilhos(exame);
                Registro param;
                Registro reg = new Registro();
                for (Element field : fields) {
                    // cd_exame fills both codes, so an exam without a separate cd_db is keyed by
                    // its cd_exame. A cd_db element that comes after it overrides the key, while
                    // one that comes before it is overwritten.
                    if (field.getNodeName().equalsIgnoreCase(TAG_CD_EXAME)) {
                        reg.setValor(TAG_CD_EXAME, field.getTextContent());
                        reg.setValor(TAG_CD_DB, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ATRIBUTO_CD_DB)) {
                        reg.setValor(TAG_CD_DB, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_DS_EXAME)) {
                        String descExame = field.getTextContent();
                        // The description is cut to its first 100 characters. For example, a
                        // 130-character text keeps characters 0 to 99.
                        if (descExame.length() > 100) {
                            descExame = descExame.substring(0, 100);
                        }
                        reg.setValor(TAG_DS_EXAME, descExame);
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_SINONIMO)) {
                        reg.setValor(TAG_SINONIMO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_METODOLOGIA)) {
                        reg.setValor(TAG_METODOLOGIA, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_MATERIAL)) {
                        reg.setValor(TAG_MATERIAL, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_VOLUME_OBRIGATORIO)) {
                        reg.setValor(TAG_VOLUME_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_PESO_E_ALTURA_OBRIGATORIO)) {
                        reg.setValor(TAG_PESO_E_ALTURA_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_ALTURA_OBRIGATORIO)) {
                        reg.setValor(TAG_ALTURA_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_PESO_OBRIGATORIO)) {
                        reg.setValor(TAG_PESO_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_DATA_ALTERACAO_LAUDO)) {
                        reg.setValor(TAG_DATA_ALTERACAO_LAUDO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_ALTERAR_MATERIAL)) {
                        reg.setValor(TAG_ALTERAR_MATERIAL, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_TEXTO_PADRAO)) {
                        reg.setValor(TAG_TEXTO_PADRAO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(TAG_PARAMETRO)) {
                        param = new Registro();
                        // Parameter fields come from the element's attributes. A missing attribute
                        // leaves its key unset rather than empty.
                        getAtributo(field, param, ATRIBUTO_SEQUENCIA);
                        getAtributo(field, param, ATRIBUTO_CD_PARAMETRO);
                        getAtributo(field, param, ATRIBUTO_DS_PARAMETRO);
                        getAtributo(field, param, ATRIBUTO_UNIDADE);
                        getAtributo(field, param, ATRIBUTO_TIPO);
                        getAtributo(field, param, ATRIBUTO_METODOLOGIA_PARAMETRO);
                        getAtributo(field, param, ATRIBUTO_POSSUI_VR);
                        if (field.hasChildNodes()) {
                            List<Element> parametrosFilho = XMLUtil.getElementosFilhos(field);
                            for (Element filho : parametrosFilho) {
                                if (filho.getNodeName().equalsIgnoreCase(TAG_TEXTO_PADRAO)) {
                                    param.setValor(TAG_TEXTO_PADRAO, filho.getTextContent());
                                } else if (filho.getNodeName().equalsIgnoreCase(TAG_VALOR_REFERENCIA)) {
                                    Registro valorReferencia = new Registro();
                                    getAtributo(filho, valorReferencia, ATRIBUTO_CD_EXAME);
                                    getAtributo(filho, valorReferencia, ATRIBUTO_CD_DB);
                                    getAtributo(filho, valorReferencia, ATRIBUTO_CD_PARAMETRO);
                                    getAtributo(filho, valorReferencia, ATRIBUTO_DATA);
                                    getAtributo(filho, valorReferencia, ATRIBUTO_SEXO);
                                    getAtributo(filho, valorReferencia, ATRIBUTO_IDADE);
                                    getAtributo(filho, valorReferencia, ATRIBUTO_IDADE_DIAS);

                                    // Nested valorReferencia children are joined with a newline
                                    // after each one, and empty ones are skipped. For example,
                                    // "10-20" and "15-25" give "10-20\n15-25\n".
                                    if (filho.hasChildNodes()) {
                                        List<Element> valoresReferencia = XMLUtil.getElementosFilhos(filho);
                                        StringBuilder valoresRef = new StringBuilder();
                                        for (Element vlrRef : valoresReferencia) {
                                            if (vlrRef.getNodeName().equalsIgnoreCase(TAG_VALOR_REFERENCIA) && !Funcoes.textoVazio(vlrRef.getTextContent())) {
                                                valoresRef.append(vlrRef.getTextContent()).append("\n");
                                            }
                                        }
                                        valorReferencia.setValor(TAG_VALOR_REF, valoresRef.toString());
                                    }
                                    param.setValor(TAG_VALOR_REFERENCIA, valorReferencia);
                                }
                            }
                        }
                        // Parameters are keyed by sequencia, so two parameters with the same
                        // sequence keep only the later one. A parameter without a sequencia
                        // attribute is stored under whatever getString returns for a missing key.
                        parametrosCadastro.put(param.getString(ATRIBUTO_SEQUENCIA), param);
                    } else {
                        // Unrecognised element names are printed to standard output and otherwise
                        // ignored.
                        System.out.println(field.getNodeName());
                    }
                }
                // The map is stored under the parametro key that getXml reads.
                reg.setValor(TAG_PARAMETRO, parametrosCadastro);
                examesCadastro.put(reg.getString(ATRIBUTO_CD_DB), reg);
            }
        }
        return examesCadastro;
    }

    /**
     * Attribute names are compared ignoring case, but the value is stored under the constant's own
     * spelling. For example, an attribute CD_PARAMETRO is stored as cd_parametro. If no attribute
     * matches, the Registro is left untouched.
     */
    private static void getAtributo(Element field, Registro param, String atributo) throws DOMException {
        for (int i = 0; i < field.getAttributes().getLength(); i++) {
            if (field.getAttributes().item(i).getNodeName()
                    .equalsIgnoreCase(atributo))
                param.setValor(atributo,
                        field.getAttributes().item(i).getNodeValue());
        }
    }
}
