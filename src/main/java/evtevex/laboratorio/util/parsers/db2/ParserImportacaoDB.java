/*
 * Imports an external lab's exam catalog from an XML file into the examesdb table and keeps the
 * existing links between those exams and local exam and material codes. importarExamesDB drives
 * the flow. parseXml and parse turn the chosen file into Registro records keyed by cd_db.
 * loadExamesDB and getExamesRelacionados snapshot the previous state, then old rows are deleted,
 * new ones are inserted as XML built by getXml, and links in examematcoletalabexterno are
 * rewritten or cleared. getExame reads the stored XML back into a Registro, and the string
 * constants serve both as XML element names and as Registro keys, so writing and reading stay
 * aligned.
 */
package evtevex.laboratorio.util.parsers.db2;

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

import java.io.File;
import java.io.IOException;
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
 * Holds no instance state. The instance methods (importarExamesDB, parseXml, analisarXML) only
 * need an object to be called on, and every other method is static and works through the shared
 * Conexao statement and Variaveis.filialPadrao.
 */
public class ParserImportacaoDB {

    /**
     * Region-of-collection names, used as element names in getXml and getExame and as keys of the
     * region Registro lists that importarExamesDB compares.
     */
    public static final String DS_REGIAO_COLETA = "DS_REGIAO_COLETA";
    public static final String CD_REGIAO_COLETA = "CD_REGIAO_COLETA";
    public static final String REGIAO_COLETA = "REGIAO_COLETA";
    public static final String REGIOES_COLETA = "REGIOES_COLETA";
    /**
     * Each tag string is written as an element by getXml, matched case-insensitively by parse, and
     * reused as the Registro key holding that element's text, so renaming one changes the file
     * format, the stored XML and the in-memory keys together.
     */
    public static final String TAG_EXAMES = "exames";
    public static final String TAG_DB = "db";
    public static final String TAG_EXAME = "exame";
    public static final String TAG_CD_EXAME = "cd_exame";
    public static final String TAG_CD_DB = "cd_db";
    public static final String TAG_DS_EXAME = "ds_exame";
    public static final String TAG_SINONIMO = "sinonimo";
    public static final String TAG_METODOLOGIA = "metodologia";
    public static final String TAG_MATERIAL = "material";
    public static final String TAG_VOLUME_OBRIGATORIO = "volume_obrigatorio";
    public static final String TAG_IMPORTAR_PDF = "formato_pdf";
    /**
     * Utilizar os campos peso e altura especificos
     */
    @Deprecated
    public static final String TAG_PESO_E_ALTURA_OBRIGATORIO = "peso_e_altura_obrigatorio";
    /**
     * Together with volume_obrigatorio, these flags drive the default dadosAdicionais entries that
     * getXml writes when an exam has no stored additional-data list.
     */
    public static final String TAG_ALTURA_OBRIGATORIO = "altura_obrigatorio";
    public static final String TAG_PESO_OBRIGATORIO = "peso_obrigatorio";
    public static final String TAG_DATA_ALTERACAO = "data_alteracao";
    public static final String TAG_DATA_ALTERACAO_LAUDO = "data_alteracao_laudo";
    /**
     * parse matches this name ignoring case, but getXml writes it with exactly this mixed-case
     * spelling.
     */
    public static final String TAG_ALTERAR_MATERIAL = "alterar_Material";
    @Deprecated
    public static final String TAG_TEXTO_PADRAO = "texto_padrao";
    public static final String TAG_PARAMETROS = "parametros";
    public static final String TAG_PARAMETRO = "parametro";
    public static final String TAG_VALOR_REFERENCIA = "valorReferencia";
    /**
     * Key under which parse stores the joined reference-value text, and the element getXml writes
     * inside valorReferencia.
     */
    public static final String TAG_VALOR_REF = "valorRef";
    /*
     * ID do Parametro
     */
    public static final String ATRIBUTO_SEQUENCIA = "sequencia";
    public static final String ATRIBUTO_CD_PARAMETRO = "cd_parametro";
    public static final String ATRIBUTO_DS_PARAMETRO = "ds_parametro";
    public static final String ATRIBUTO_UNIDADE = "unidade";
    /*
     * Tipo do parametro
     */
    public static final String ATRIBUTO_TIPO = "tipo";

    /*
     *Descricao da metodologia
     */
    public static final String ATRIBUTO_METODOLOGIA_PARAMETRO = "metodologia_parametro";

    /**
     * Read as an attribute of a parametro element by parse and written as a child element by
     * getXml.
     */
    public static final String ATRIBUTO_POSSUI_VR = "possui_vr";

    /*
     * Atributos do valor de refenrencia
     */
    public static final String ATRIBUTO_CD_EXAME = "cd_exame";
    /**
     * These share their strings with TAG_CD_EXAME and TAG_CD_DB, but here they name attributes of
     * a valorReferencia element, read by parse through getAtributo.
     */
    public static final String ATRIBUTO_CD_DB = "cd_db";
    public static final String ATRIBUTO_DATA = "data";
    public static final String ATRIBUTO_SEXO = "sexo";
    public static final String ATRIBUTO_IDADE = "idade";
    public static final String ATRIBUTO_IDADE_DIAS = "idade_dias";
    /**
     * Same strings as the literal "exa_codigo" and "mco_codigo" keys that importarExamesDB and
     * getExame use for the local exam and material codes attached to an imported exam.
     */
    public static final String TAG_EXAME_EVTEVEX = "exa_codigo";
    public static final String TAG_MATERIAL_EVTEVEX = "mco_codigo";
    public static final String TAG_DADOS_ADICIONAIS = "dadosAdicionais";
    public static final String TAG_DADO_ADICIONAL = "dadoAdicional";
    public static final String TAG_DADO = "dado";
    public static final String TAG_ALTURA = "Altura";
    public static final String TAG_PESO = "Peso";
    public static final String TAG_VOLUME = "Volume";
    /**
     * Used both for additional-data entries and for regions of collection, holding a boolean in
     * the Registro and its text form in the XML.
     */
    public static final String TAG_SELECIONADO = "selecionado";
    public static final String TAG_CONFIRMAR = "confirmar";
    public static final String REQ_ALTURA = "req_altura";
    public static final String REQ_PESO = "req_peso";

    /**
     * Element names of a results-batch layout (batch number, results list, per-result procedures,
     * text, image and liberation data), separate from the exam-catalog tags above.
     */
    public static final String TAG_CT_LOTE_RESULTADOS_V1 = "ct_LoteResultados_v1";
    public static final String TAG_NUMERO_LOTE = "NumeroLote";
    public static final String TAG_CODIGO_APOIADO = "CodigoApoiado";
    public static final String TAG_LISTA_RESULTADOS = "ListaResultados";
    public static final String TAG_CT_RESULTADO_V1 = "ct_Resultado_v1";
    public static final String TAG_NUMERO_ATENDIMENTO_APOIADO = "NumeroAtendimentoApoiado";
    public static final String TAG_NUMERO_ATENDIMENTO_DB = "NumeroAtendimentoDB";
    public static final String TAG_RG_PACIENTE_APOIOADO = "RGPacienteApoiado";
    public static final String TAG_RG_PACIENTE_DB = "RGPacienteDB";
    public static final String TAG_LISTA_RESULTADO_PROCEDIMENTOS = "ListaResultadoProcedimentos";
    public static final String TAG_CT_RESULTADO_PROCEDIMENTOS_V1 = "ct_ResultadoProcedimentos_v1";
    public static final String TAG_CODIGO_EXAME_DB = "CodigoExameDB";
    public static final String TAG_VERSAO_LAUDO = "VersaoLaudo";
    public static final String TAG_DESCRICAO_METODOLOGIA = "DescricaoMetodologia";
    public static final String TAG_DESCRICAO_REGIAO_COLETA = "DescricaoRegiaoColeta";
    public static final String TAG_LISTA_RESULTADO_TEXTO = "ListaResultadoTexto";
    public static final String TAG_CT_RESULTADO_TEXTO_V1 = "ct_ResultadoTexto_v1";
    public static final String TAG_CODIGO_PARAMETRO_DB = "CodigoParametroDB";
    public static final String TAG_DESCRICAO_PARAMETRO_DB = "DescricaoParametrosDB";
    public static final String TAG_NOTA_FIXA = "NotaFixa";
    public static final String TAG_VALOR_RESULTADO = "ValorResultado";
    public static final String TAG_UNIDADE_MEDIDA = "UnidadeMedida";
    public static final String TAG_DATA_HORA_LIBERACAO_CLINICA = "DataHoraLiberacaoClinica";
    public static final String TAG_NOME_LIBERADOR_CLINICO = "NomeLiberadorClinico";
    public static final String TAG_OBSERVACAO1 = "Observacao1";
    public static final String TAG_OBSERVACAO2 = "Observacao2";
    public static final String TAG_OBSERVACAO3 = "Observacao3";
    public static final String TAG_OBSERVACAO4 = "Observacao4";
    public static final String TAG_OBSERVACAO5 = "Observacao5";
    public static final String TAG_UNIDADE_RESPONSAVEL = "UnidadeResponsavel";
    public static final String TAG_LISTA_RESULTADO_IMAGEM = "ListaResultadoImagem";
    public static final String TAG_VALOR_RESULTADO_IMAGEM = "ValorResultadoImagem";
    public static final String TAG_CT_RESULTADO_IMAGEM_V1 = "ct_ResultadoImagem_v1";
    public static final String TAG_CNES = "CNES";

    /**
     * Same structure names as the v1 group with a v3 suffix; the inner field names from the v1
     * group are shared.
     */
    public static final String TAG_CT_LOTE_RESULTADOS_V3 = "ct_LoteResultados_v3";
    public static final String TAG_CT_RESULTADO_PROCEDIMENTOS_V3 = "ct_ResultadoProcedimentos_v3";
    public static final String TAG_CT_RESULTADO_TEXTO_V3 = "ct_ResultadoTexto_v3";
    public static final String TAG_CT_RESULTADO_IMAGEM_V3 = "ct_ResultadoImagem_v3";
    /**
     * Importa os exames do xml selecionado para o labExterno.
     *
     * @param codigoLabExterno
     * @return Map com os exames que foram excluídos
     */
    public Map<String, Registro> importarExamesDB(JFileChooser chooser, int codigoLabExterno,
            JProgressBar progress) throws IOException {
        // Holds the exams parsed from the file, keyed by cd_db, and is what the rest of the method
        // compares against.
        Map<String, Registro> examesNovos = new HashMap<>();
        // Collected during the comparison step and returned even if a later database step fails,
        // so the caller may receive a partially filled map.
        Map<String, Registro> examesExcluidos = new HashMap<>();

        // Obtem os dados a partir do XML
        Map<String, Registro> exames = parseXml(chooser, codigoLabExterno);
        // parseXml returns null when the file cannot be parsed; examesNovos then stays empty, the
        // database branch is skipped and an empty map is returned.
        if (exames != null) {
            examesNovos.putAll(exames);
        }

        Statement st = Conexao.getStatement();
        // An empty import never touches the database, so an empty or unreadable file cannot wipe
        // the lab's existing exams.
        if (st != null && examesNovos.size() > 0) {
            // Both snapshots are loaded before deletaExame runs, so they describe the rows as they
            // were before this import and can be compared with the new file afterwards.
            try {
                // Obtem os exames que já estão relacionados
                Map<String, Registro> examesAntigosRelac = getExamesRelacionados(codigoLabExterno);

                // Obtem os exames cadastrados na examesdb para checar com os novos (que serão atualizados)
                // e quais são excluídos
                Map<String, Registro> examesAntigos = loadExamesDB(st, codigoLabExterno);

                // Deleta os exames atuais
                IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 8);

                // Gerar informações da progressbar param MAX e MIN
                if (progress != null) {
                    // inserirExamesDB advances the bar once per exam, including exams it skips, so
                    // the bar ends exactly at examesNovos.size().
                    progress.setMaximum(examesNovos.size());
                    progress.setValue(0);
                }
                // Insere todos os exames novos
                inserirExamesDB(examesNovos, st, codigoLabExterno, progress);

                // Obtem dados dos exames que estavam relacionados anteriormente e que estão relacionados agora
                HashMap<String, Registro> examesNovosRel = new HashMap<>();
                // percorrer os exames antigos relacionados
                for (String key : examesAntigosRelac.keySet()) {
                    // verificar se existe um exame novo equivalente ao antigo
                    // substring pois a key do exame antigo é o código do DB + - + exame + - + material
                    if (examesNovos.containsKey(key.substring(0, key.indexOf("-")))) {
                        // Related keys have the form cd_db-exa_codigo-mco_codigo, so the text
                        // before the first hyphen is the cd_db; for example "123-GLI-5" looks up
                        // "123" in examesNovos. Several related keys can map to the same new
                        // Registro object.
                        examesNovosRel.put(key, examesNovos.get(key.substring(0, key.indexOf("-"))));
                    }
                }

                // Gerar informações da progressbar param MAX e MIN
                if (progress != null) {
                    // Reset for the second phase, which counts one step per carried-over link
                    // instead of per exam.
                    progress.setMaximum(examesNovosRel.size());
                    progress.setValue(0);
                }
                // Faz a ponte entre os novos e antigos mundando o xml Externo
                for (String key : examesNovosRel.keySet()) {// Atualiza a progress
                    if (progress != null) {
                        progress.setValue(progress.getValue() + 1);
                    }

                    // Because one new Registro may be shared by several related keys, its codes
                    // are overwritten on each pass; the save below runs inside the same iteration,
                    // so each link is written with its own exa_codigo and mco_codigo before the
                    // next pass changes them.
                    Registro ex = examesNovosRel.get(key);
                    Registro exAntigo = examesAntigosRelac.get(key);

                    // Copia as informações do exame antigo => Alterará o XML Externo
                    ex.setValor("exa_codigo", exAntigo.getString("exa_codigo"));
                    ex.setValor("mco_codigo", exAntigo.getString("mco_codigo"));
                    ex.setValor("valorReferencia", exAntigo.getString("valorReferencia"));
                    ex.setValor("formato_pdf", exAntigo.getString("formato_pdf"));
                    ex.setValor("dadosAdicionais", exAntigo.getValor("dadosAdicionais", List.class));

                    // Mantém a seleção das regiões de coleta do exame antigo
                    if (!exAntigo.nulo("REGIOES_COLETA")) {
                        // Regions are matched by CD_REGIAO_COLETA ignoring case; only regions
                        // present in both lists keep a selection, new ones keep whatever value
                        // they already had, and a new record without a region list is left
                        // unchanged.
                        List<Registro> lista = ex.getValor("REGIOES_COLETA", List.class);
                        List<Registro> listaAntiga = exAntigo.getValor("REGIOES_COLETA", List.class);

                        if (lista != null) {
                            for (Registro reg : lista) {
                                for (Registro regAntigo : listaAntiga) {
                                    if (!reg.nulo("CD_REGIAO_COLETA") && !regAntigo.nulo("CD_REGIAO_COLETA")) {
                                        if (reg.getString("CD_REGIAO_COLETA").equalsIgnoreCase(regAntigo.getString("CD_REGIAO_COLETA"))) {
                                            // Copies the old flag, or false when the old region
                                            // has no flag; for example old "R1" selected true
                                            // makes new "r1" selected true, and the inner loop
                                            // stops at the first match.
                                            reg.setValor(ParserImportacaoDB.TAG_SELECIONADO, !regAntigo.nulo(ParserImportacaoDB.TAG_SELECIONADO) && regAntigo.getBoolean(ParserImportacaoDB.TAG_SELECIONADO));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Salva apenas quando há exame e material
                    if (!Funcoes.textoVazio(ex.getString("mco_codigo")) && !Funcoes.textoVazio(ex.getString("exa_codigo"))) {
                        // mco_codigo is passed through Integer.parseInt, so a non-numeric material
                        // code throws here, jumps to the catch below and triggers anulaSQL for the
                        // whole import.
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getString("exa_codigo"), Integer.parseInt(ex.getString("mco_codigo")), StringUtil.textoDB(getXml(ex)));
                    }
                }

                // A set is used because one removed cd_db can match several related keys, and each
                // of those links must be cleared.
                Set<Registro> examesExcluidosRel = new HashSet<>();
                // Verifica se os exames antigos não foram relacionados novamente (foram excluídos)
                for (String key : examesAntigos.keySet()) {
                    // Não existe na lista de exames novos => logo excluído
                    if (!examesNovos.containsKey(key)) {
                        // examesAntigos is keyed by edb_codexame while examesNovos is keyed by
                        // cd_db, so an old exam counts as removed only when its stored code is
                        // absent from the new file's cd_db keys.
                        examesExcluidos.put(key, examesAntigos.get(key));

                        // verifica se estava relacionado
                        for (String relKey : examesAntigosRelac.keySet()) {
                            // Uses the same before-first-hyphen rule as the earlier loop, so
                            // "123-GLI-5" belongs to the removed exam "123".
                            if (relKey.substring(0, relKey.indexOf("-")).equals(key)) {
                                examesExcluidosRel.add(examesAntigosRelac.get(relKey));
                            }
                        }
                    }
                }

                // Esvaziar a coluna do XML => assim não removendo a tupla; retirado a intergração
                for (Registro ex : examesExcluidosRel) {
                    // Passing null as the XML keeps the link row but removes its external-lab
                    // content, the same call used above with an XML string.
                    if (!Funcoes.textoVazio(ex.getString("mco_codigo")) && !Funcoes.textoVazio(ex.getString("exa_codigo"))) {
                        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getString("exa_codigo"), Integer.parseInt(ex.getString("mco_codigo")), null);
                    }
                }

                // Reached only if every step above succeeded; everything done through st since the
                // start of the try is handled together by this call.
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try {
                    // Any exception from the snapshot, delete, insert or link steps lands here, so
                    // anulaSQL covers all work done in the try; a failure of anulaSQL itself only
                    // prints the original exception's trace.
                    Conexao.anulaSQL();
                } catch (SQLException e2) {
                    e.printStackTrace();
                }
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoDB: 293");
            }
        }

        // Retorna os exames excluídos para remoção do XML
        return examesExcluidos;
    }

    /**
     * Joins the two codes with a pipe; for example ("GLI", "5") gives "GLI|5".
     */
    private static String getCodExame(String mnemonicoExame, String codigoMaterial) {
        // Padroniza o formato do código
        return String.format("%s|%s", mnemonicoExame, codigoMaterial);
    }

    /**
     * Serializes one exam as db/exame with every scalar field, then dadosAdicionais, parametros
     * and optionally regions; getExame reads this same layout back, and the string is what
     * inserirExamesDB and importarExamesDB store.
     */
    public static String getXml(Registro exame) {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir(ParserImportacaoDB.TAG_DB);
            xml.abrir(ParserImportacaoDB.TAG_EXAME);
            xml.escrever(ParserImportacaoDB.TAG_CD_EXAME, exame.getString(ParserImportacaoDB.TAG_CD_EXAME));
            xml.escrever(ParserImportacaoDB.TAG_CD_DB, exame.getString(ParserImportacaoDB.TAG_CD_DB));
            xml.escrever(ParserImportacaoDB.TAG_DS_EXAME, exame.getString(ParserImportacaoDB.TAG_DS_EXAME));
            xml.escrever(ParserImportacaoDB.TAG_SINONIMO, exame.getString(ParserImportacaoDB.TAG_SINONIMO));
            xml.escrever(ParserImportacaoDB.TAG_METODOLOGIA, exame.getString(ParserImportacaoDB.TAG_METODOLOGIA));
            xml.escrever(ParserImportacaoDB.TAG_MATERIAL, exame.getString(ParserImportacaoDB.TAG_MATERIAL));
            xml.escrever(ParserImportacaoDB.TAG_VOLUME_OBRIGATORIO, exame.getString(ParserImportacaoDB.TAG_VOLUME_OBRIGATORIO));
            xml.escrever(ParserImportacaoDB.TAG_PESO_OBRIGATORIO, exame.getString(ParserImportacaoDB.TAG_PESO_OBRIGATORIO));
            xml.escrever(ParserImportacaoDB.TAG_ALTURA_OBRIGATORIO, exame.getString(ParserImportacaoDB.TAG_ALTURA_OBRIGATORIO));
            xml.escrever(ParserImportacaoDB.TAG_PESO_E_ALTURA_OBRIGATORIO, exame.getString(ParserImportacaoDB.TAG_PESO_E_ALTURA_OBRIGATORIO));
            xml.escrever(ParserImportacaoDB.TAG_ALTERAR_MATERIAL, exame.getString(ParserImportacaoDB.TAG_ALTERAR_MATERIAL));
            xml.escrever(ParserImportacaoDB.TAG_DATA_ALTERACAO_LAUDO, exame.getString(ParserImportacaoDB.TAG_DATA_ALTERACAO_LAUDO));
            xml.escrever(ParserImportacaoDB.TAG_IMPORTAR_PDF, exame.getString(ParserImportacaoDB.TAG_IMPORTAR_PDF));
            xml.escrever(ParserImportacaoDB.TAG_TEXTO_PADRAO, exame.getString(ParserImportacaoDB.TAG_TEXTO_PADRAO));

            // A stored additional-data list takes precedence; the flag-based defaults in the else
            // branch are written only when the list is missing or empty.
            List<Registro> dadosAd = exame.getValor("dadosAdicionais", List.class);
            if (dadosAd != null && !dadosAd.isEmpty()) {
                xml.abrir(ParserImportacaoDB.TAG_DADOS_ADICIONAIS);
                for (Registro registro : dadosAd) {
                    xml.abrir(ParserImportacaoDB.TAG_DADO);
                    xml.escrever(ParserImportacaoDB.TAG_DADO_ADICIONAL, registro.getString("dadoAdicional"));
                    xml.escrever(ParserImportacaoDB.TAG_SELECIONADO, registro.getString("selecionado"));
                    xml.fechar(ParserImportacaoDB.TAG_DADO);
                }
                xml.fechar(ParserImportacaoDB.TAG_DADOS_ADICIONAIS);
            } else {
                xml.abrir(ParserImportacaoDB.TAG_DADOS_ADICIONAIS);
                // Each required flag that StringUtil.getBoolean reads as true adds one selected
                // entry; for example volume "true", peso "false", altura "true" gives two dado
                // elements, Volume and Altura, and all false gives an empty dadosAdicionais
                // element.
                if (StringUtil.getBoolean(exame.getString(ParserImportacaoDB.TAG_VOLUME_OBRIGATORIO))) {
                    xml.abrir(ParserImportacaoDB.TAG_DADO);
                    xml.escrever(ParserImportacaoDB.TAG_DADO_ADICIONAL, ParserImportacaoDB.TAG_VOLUME);
                    xml.escrever(ParserImportacaoDB.TAG_SELECIONADO, "true");
                    xml.fechar(ParserImportacaoDB.TAG_DADO);
                }
                if (StringUtil.getBoolean(exame.getString(ParserImportacaoDB.TAG_PESO_OBRIGATORIO))) {
                    xml.abrir(ParserImportacaoDB.TAG_DADO);
                    xml.escrever(ParserImportacaoDB.TAG_DADO_ADICIONAL, ParserImportacaoDB.TAG_PESO);
                    xml.escrever(ParserImportacaoDB.TAG_SELECIONADO, "true");
                    xml.fechar(ParserImportacaoDB.TAG_DADO);
                }
                if (StringUtil.getBoolean(exame.getString(ParserImportacaoDB.TAG_ALTURA_OBRIGATORIO))) {
                    xml.abrir(ParserImportacaoDB.TAG_DADO);
                    xml.escrever(ParserImportacaoDB.TAG_DADO_ADICIONAL, ParserImportacaoDB.TAG_ALTURA);
                    xml.escrever(ParserImportacaoDB.TAG_SELECIONADO, "true");
                    xml.fechar(ParserImportacaoDB.TAG_DADO);
                }
                xml.fechar(ParserImportacaoDB.TAG_DADOS_ADICIONAIS);
            }
            // Parameters are read from the "parametro" key, where parse stores its map keyed by
            // sequencia; the parametros element is always written, even when empty.
            Map<String, Registro> parametros = exame.getValor(ParserImportacaoDB.TAG_PARAMETRO, Map.class);
            xml.abrir(ParserImportacaoDB.TAG_PARAMETROS);
            if (parametros != null && !parametros.isEmpty()) {
                for (String key : parametros.keySet()) {
                    xml.abrir(ParserImportacaoDB.TAG_PARAMETRO);
                    xml.escrever(ParserImportacaoDB.ATRIBUTO_SEQUENCIA, parametros.get(key).getString(ParserImportacaoDB.ATRIBUTO_SEQUENCIA));
                    xml.escrever(ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO, parametros.get(key).getString(ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO));
                    xml.escrever(ParserImportacaoDB.ATRIBUTO_DS_PARAMETRO, parametros.get(key).getString(ParserImportacaoDB.ATRIBUTO_DS_PARAMETRO));
                    xml.escrever(ParserImportacaoDB.ATRIBUTO_UNIDADE, parametros.get(key).getString(ParserImportacaoDB.ATRIBUTO_UNIDADE));
                    xml.escrever(ParserImportacaoDB.ATRIBUTO_TIPO, parametros.get(key).getString(ParserImportacaoDB.ATRIBUTO_TIPO));
                    xml.escrever(ParserImportacaoDB.ATRIBUTO_METODOLOGIA_PARAMETRO, parametros.get(key).getString(ParserImportacaoDB.ATRIBUTO_METODOLOGIA_PARAMETRO));
                    xml.escrever(ParserImportacaoDB.ATRIBUTO_POSSUI_VR, parametros.get(key).getString(ParserImportacaoDB.ATRIBUTO_POSSUI_VR));
                    xml.escrever(ParserImportacaoDB.TAG_TEXTO_PADRAO, parametros.get(key).getString(ParserImportacaoDB.TAG_TEXTO_PADRAO));

                    // A parameter without a valorReferencia Registro gets no valorReferencia
                    // element at all rather than an empty one.
                    if (parametros.get(key).getValor(ParserImportacaoDB.TAG_VALOR_REFERENCIA) != null) {
                        Registro valorRef = parametros.get(key).getValor(ParserImportacaoDB.TAG_VALOR_REFERENCIA, Registro.class);
                        xml.abrir(ParserImportacaoDB.TAG_VALOR_REFERENCIA);
                        xml.escrever(ParserImportacaoDB.ATRIBUTO_CD_EXAME, valorRef.getString(ParserImportacaoDB.ATRIBUTO_CD_EXAME));
                        xml.escrever(ParserImportacaoDB.ATRIBUTO_CD_DB, valorRef.getString(ParserImportacaoDB.ATRIBUTO_CD_DB));
                        xml.escrever(ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO, valorRef.getString(ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO));
                        xml.escrever(ParserImportacaoDB.ATRIBUTO_DATA, valorRef.getString(ParserImportacaoDB.ATRIBUTO_DATA));
                        xml.escrever(ParserImportacaoDB.ATRIBUTO_SEXO, valorRef.getString(ParserImportacaoDB.ATRIBUTO_SEXO));
                        xml.escrever(ParserImportacaoDB.ATRIBUTO_IDADE, valorRef.getString(ParserImportacaoDB.ATRIBUTO_IDADE));
                        xml.escrever(ParserImportacaoDB.ATRIBUTO_IDADE_DIAS, valorRef.getString(ParserImportacaoDB.ATRIBUTO_IDADE_DIAS));
                        xml.escrever(ParserImportacaoDB.TAG_VALOR_REF, valorRef.getString(ParserImportacaoDB.TAG_VALOR_REF));
                        xml.fechar(ParserImportacaoDB.TAG_VALOR_REFERENCIA);
                    }
                    xml.fechar(ParserImportacaoDB.TAG_PARAMETRO);
                }
            }
            xml.fechar(ParserImportacaoDB.TAG_PARAMETROS);
            // Unlike dadosAdicionais and parametros, the REGIOES_COLETA element is omitted
            // entirely when the exam has no region list.
            if (!exame.nulo(ParserImportacaoDB.REGIOES_COLETA)) {
                List<Registro> dadosRegiaoColeta = exame.getValor(ParserImportacaoDB.REGIOES_COLETA, List.class);
                xml.abrir(ParserImportacaoDB.REGIOES_COLETA);
                for (Registro regiao : dadosRegiaoColeta) {
                    xml.abrir(ParserImportacaoDB.REGIAO_COLETA);
                    xml.escrever(ParserImportacaoDB.CD_REGIAO_COLETA, regiao.getString(ParserImportacaoDB.CD_REGIAO_COLETA));
                    xml.escrever(ParserImportacaoDB.DS_REGIAO_COLETA, regiao.getString(ParserImportacaoDB.DS_REGIAO_COLETA));
                    xml.escrever(ParserImportacaoDB.TAG_SELECIONADO, regiao.getString(ParserImportacaoDB.TAG_SELECIONADO));
                    xml.fechar(ParserImportacaoDB.REGIAO_COLETA);
                }
                xml.fechar(ParserImportacaoDB.REGIOES_COLETA);
            }
            xml.fechar(ParserImportacaoDB.TAG_EXAME);
            xml.fechar(ParserImportacaoDB.TAG_DB);
        } catch (XMLStringBuilderException e) {
            // On a builder error the message is shown and the method still returns what the
            // builder holds, so callers may store an incomplete XML string.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoDB: 187");
        }
        return xml.getXML();
    }

    /**
     * Writes one examesdb row per exam through IntegracaoLabExternoUtil.insertExame; the
     * description, material and XML go through StringUtil.textoDB before being passed on.
     */
    protected static void inserirExamesDB(Map<String, Registro> examesNovos, Statement st, int codigoLabExterno, JProgressBar progress) throws SalvaDadosException, SQLException {
        for (Registro ex : examesNovos.values()) {
            // Atualiza a progress
            if (progress != null) {
                progress.setValue(progress.getValue() + 1);
            }

            // Exams with no cd_db or no material are skipped, though the progress bar above has
            // already counted them.
            if (!Funcoes.textoVazio(ex.getString("cd_db")) && !Funcoes.textoVazio(ex.getString("material"))) {
                IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao,
                        codigoLabExterno,
                        8, ex.getString("cd_db"),
                        StringUtil.textoDB(ex.getString("ds_exame")),
                        StringUtil.textoDB(ex.getString("material")),
                        StringUtil.textoDB(getXml(ex)));
            }
        }
    }

    /**
     * Busca os exames que estão relacionados a este Laboratorio Externo pegando os dados
     * required EXAMEMATCOLETALABEXTERNO
     */
    protected static Map<String, Registro> getExamesRelacionados(int codigoLabExterno) {
        String SQL = "";
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                // Left join to labexterno, but the where clause filters on b.fil_codigo, so rows
                // without a matching labexterno for the current branch are dropped. Rows with a
                // null or empty XML are excluded, so only linked exams come back.
                StringBuilder bui = new StringBuilder("select \n");
                bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
                bui.append("from examematcoletalabexterno a \n");
                bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
                bui.append("where \n");
                bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("  a.lae_codigo = ").append(codigoLabExterno).append(" and \n"); // Busca os relacionados ao labexterno
                bui.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

                // Busca o XML relacionado a partir deste labexterno
                return getExames(Conexao.executeQuery(st, SQL + bui.toString()));
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ParserImportacaoDB: 401");
            }
        }
        // Reached when there is no statement or the query failed; callers then see no related
        // exams and no links are carried over.
        return new HashMap<>();
    }

    /**
     * Returns null when no row matches, when there is no statement, or when the query fails. The
     * exam is parsed without Evtevex codes, so exa_codigo and mco_codigo stay unset.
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
                // Escapa as aspas simples do código do exame
                bui.append(" and edb_codexame = '").append(exame == null ? null : exame.replace("'", "''")).append("' ");

                ResultSet rs = Conexao.executeQuery(st, bui.toString());

                // Only the first matching row is read; any further rows with the same edb_codexame
                // are ignored.
                if (!rs.next()) {
                    return null;
                }

                return getExame(rs.getString("edb_xml"), null, null);

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ParserImportacaoDB: 498");
            }
        }
        return null;
    }

    /**
     * Builds the related-exam map for getExamesRelacionados, keyed as cd_db-exa_codigo-mco_codigo;
     * importarExamesDB later splits that key at the first hyphen.
     */
    private static Map<String, Registro> getExames(ResultSet rs) throws SQLException {
        Map<String, Registro> list = new HashMap<>();
        // first() repositions the cursor, so this relies on a result set that supports moving
        // back; an empty result returns an empty map.
        if (rs.first()) {
            do {
                Registro ex = getExame(rs);
                // For example cd_db "123", exa_codigo "GLI" and mco_codigo "5" give the key
                // "123-GLI-5"; two rows producing the same key leave only the later one.
                list.put(ex.getString("cd_db") + "-" + ex.getString("exa_codigo") + "-" + ex.getString("mco_codigo"), ex);
            } while (rs.next());
        }
        return list;
    }

    /**
     * Expects a row from examematcoletalabexterno with the ele_xmllabexterno, exa_codigo and
     * mco_codigo columns.
     */
    public static Registro getExame(ResultSet rs) throws SQLException {
        return getExame(rs.getString("ele_xmllabexterno"), rs.getString("exa_codigo"), rs.getString("mco_codigo"));
    }

    /**
     * Parses the layout written by getXml using string extraction, not a DOM parser, and attaches
     * the local codes only when both are non-empty.
     */
    public static Registro getExame(String xml, String exameEvtevex, String materialEvtevex) {
        Registro exame = new Registro();

        // If either local code is empty neither is set, so a record never carries an exam code
        // without a material code or the reverse.
        if (!Funcoes.textoVazio(exameEvtevex) && !Funcoes.textoVazio(materialEvtevex)) {
            exame.setValor("exa_codigo", exameEvtevex);
            exame.setValor("mco_codigo", materialEvtevex);
        }

        // Dentro dele o xml do db
        String xmlExame = StringUtil.getValor(xml, ParserImportacaoDB.TAG_EXAME);

        exame.setValor("cd_exame", StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_CD_EXAME));
        exame.setValor("cd_db", StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_CD_DB));
        exame.setValor(ParserImportacaoDB.TAG_DS_EXAME, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_DS_EXAME));
        exame.setValor(ParserImportacaoDB.TAG_SINONIMO, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_SINONIMO));
        exame.setValor(ParserImportacaoDB.TAG_METODOLOGIA, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_METODOLOGIA));
        exame.setValor(ParserImportacaoDB.TAG_MATERIAL, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_MATERIAL));
        exame.setValor(ParserImportacaoDB.TAG_VOLUME_OBRIGATORIO, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_VOLUME_OBRIGATORIO));
        exame.setValor(ParserImportacaoDB.TAG_PESO_E_ALTURA_OBRIGATORIO, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_PESO_E_ALTURA_OBRIGATORIO));
        exame.setValor(ParserImportacaoDB.TAG_PESO_OBRIGATORIO, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_PESO_OBRIGATORIO));
        exame.setValor(ParserImportacaoDB.TAG_ALTURA_OBRIGATORIO, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_ALTURA_OBRIGATORIO));
        exame.setValor(ParserImportacaoDB.TAG_ALTERAR_MATERIAL, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_ALTERAR_MATERIAL));
        // Read from the whole XML string rather than from the exame section; since getXml writes
        // it inside exame, both find it.
        exame.setValor(ParserImportacaoDB.TAG_IMPORTAR_PDF, StringUtil.getValor(xml, ParserImportacaoDB.TAG_IMPORTAR_PDF));
        // The older data_alteracao element wins when present; otherwise data_alteracao_laudo is
        // used, and either way the value ends up under the data_alteracao_laudo key that getXml
        // writes.
        String dataALtercaoLaudo = StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_DATA_ALTERACAO);
        if (Funcoes.textoVazio(dataALtercaoLaudo)) {
            dataALtercaoLaudo = StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_DATA_ALTERACAO_LAUDO);
        }
        exame.setValor(ParserImportacaoDB.TAG_DATA_ALTERACAO_LAUDO, dataALtercaoLaudo);
        exame.setValor(ParserImportacaoDB.TAG_TEXTO_PADRAO, StringUtil.getValor(xmlExame, ParserImportacaoDB.TAG_TEXTO_PADRAO));

        // Additional data is set only when at least one dado element exists; otherwise the key
        // stays unset and getXml falls back to the required-field flags.
        String[] xmlDadosAd = StringUtil.getValores(xmlExame, ParserImportacaoDB.TAG_DADO);
        if (xmlDadosAd != null && xmlDadosAd.length > 0) {
            List<Registro> dadosAd = new ArrayList<>();

            for (String xmlDado : xmlDadosAd) {
                Registro dado = new Registro();

                dado.setValor(ParserImportacaoDB.TAG_DADO_ADICIONAL, StringUtil.getValor(xmlDado, ParserImportacaoDB.TAG_DADO_ADICIONAL));
                // Selected is true only when the text equals "true" ignoring case, so "TRUE"
                // counts and "1" or "sim" do not.
                dado.setValor(ParserImportacaoDB.TAG_SELECIONADO, StringUtil.getValor(xmlDado, ParserImportacaoDB.TAG_SELECIONADO).equalsIgnoreCase(Boolean.TRUE.toString()));
                dadosAd.add(dado);
            }
            exame.setValor(ParserImportacaoDB.TAG_DADOS_ADICIONAIS, dadosAd);
        }

        // Parameters here are keyed by cd_parametro, not by sequencia as in parse, so two
        // parameters sharing a code leave only the last one.
        String[] parametros = StringUtil.getValores(xmlExame, ParserImportacaoDB.TAG_PARAMETRO);

        Map<String, Registro> map = new HashMap<>();
        if (parametros != null && parametros.length > 0) {
            for (String param : parametros) {
                Registro reg = new Registro();
                reg.setValor(ParserImportacaoDB.ATRIBUTO_SEQUENCIA, StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_SEQUENCIA));
                reg.setValor(ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO, StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO));
                reg.setValor(ParserImportacaoDB.ATRIBUTO_DS_PARAMETRO, StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_DS_PARAMETRO));
                reg.setValor(ParserImportacaoDB.ATRIBUTO_UNIDADE, StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_UNIDADE));
                reg.setValor(ParserImportacaoDB.ATRIBUTO_TIPO, StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_TIPO));
                reg.setValor(ParserImportacaoDB.ATRIBUTO_METODOLOGIA_PARAMETRO, StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_METODOLOGIA_PARAMETRO));
                reg.setValor(ParserImportacaoDB.ATRIBUTO_POSSUI_VR, StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_POSSUI_VR));
                reg.setValor(ParserImportacaoDB.TAG_TEXTO_PADRAO, StringUtil.getValor(param, ParserImportacaoDB.TAG_TEXTO_PADRAO));

                String vlrRef = StringUtil.getValor(param, ParserImportacaoDB.TAG_VALOR_REFERENCIA);

                if (!Funcoes.textoVazio(vlrRef)) {
                    Registro valorRef = new Registro();
                    valorRef.setValor(ParserImportacaoDB.ATRIBUTO_CD_EXAME, StringUtil.getValor(vlrRef, ParserImportacaoDB.ATRIBUTO_CD_EXAME));
                    valorRef.setValor(ParserImportacaoDB.ATRIBUTO_CD_DB, StringUtil.getValor(vlrRef, ParserImportacaoDB.ATRIBUTO_CD_DB));
                    valorRef.setValor(ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO, StringUtil.getValor(vlrRef, ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO));
                    valorRef.setValor(ParserImportacaoDB.ATRIBUTO_DATA, StringUtil.getValor(vlrRef, ParserImportacaoDB.ATRIBUTO_DATA));
                    valorRef.setValor(ParserImportacaoDB.ATRIBUTO_SEXO, StringUtil.getValor(vlrRef, ParserImportacaoDB.ATRIBUTO_SEXO));
                    valorRef.setValor(ParserImportacaoDB.ATRIBUTO_IDADE, StringUtil.getValor(vlrRef, ParserImportacaoDB.ATRIBUTO_IDADE));
                    valorRef.setValor(ParserImportacaoDB.ATRIBUTO_IDADE_DIAS, StringUtil.getValor(vlrRef, ParserImportacaoDB.ATRIBUTO_IDADE_DIAS));
                    valorRef.setValor(ParserImportacaoDB.TAG_VALOR_REF, StringUtil.getValor(vlrRef, ParserImportacaoDB.TAG_VALOR_REF));
                    reg.setValor(ParserImportacaoDB.TAG_VALOR_REFERENCIA, valorRef);
                }
                map.put(StringUtil.getValor(param, ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO), reg);
            }
        }
        // The map is stored under "parametros", and an exam with no parameter elements still gets
        // an empty map.
        exame.setValor("parametros", map);

        ArrayList<Registro> listaRegiao = new ArrayList<>();
        String xmlRegioesColeta = StringUtil.getValor(xmlExame, ParserImportacaoDB.REGIOES_COLETA);
        // Each REGIAO_COLETA entry becomes a Registro; with no regions the list is empty but
        // REGIOES_COLETA is still set on the exam.
        String[] regioesColeta = StringUtil.getValores(xmlRegioesColeta.trim(), ParserImportacaoDB.REGIAO_COLETA);
        for (String regiao : regioesColeta) {
            Registro reg = new Registro();
            reg.setValor(ParserImportacaoDB.CD_REGIAO_COLETA, StringUtil.getValor(regiao, ParserImportacaoDB.CD_REGIAO_COLETA));
            reg.setValor(ParserImportacaoDB.DS_REGIAO_COLETA, StringUtil.getValor(regiao, ParserImportacaoDB.DS_REGIAO_COLETA));
            // Stored as a Boolean so that importarExamesDB can read it with getBoolean when
            // carrying selections over.
            reg.setValor(ParserImportacaoDB.TAG_SELECIONADO, StringUtil.getBoolean(regiao, ParserImportacaoDB.TAG_SELECIONADO) ? Boolean.TRUE : Boolean.FALSE);
            listaRegiao.add(reg);
        }
        exame.setValor(ParserImportacaoDB.REGIOES_COLETA, listaRegiao);

        return exame;
    }

    /**
     * Carrega todos os exames já importados para o banco de dados. required EXAMESDB
     */
    protected static Map<String, Registro> loadExamesDB(Statement st, int codigoLabExterno) throws SQLException {
        // Throws SQLException instead of handling it, so inside importarExamesDB a failed load
        // reaches the catch there and triggers anulaSQL.
        Map<String, Registro> exames = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        sql.append("select fil_codigo, lae_codigo, edb_codexame, edb_descricaoexame, edb_descricaomaterial, edb_xml ");
        sql.append(" from examesdb ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and lae_codigo = ").append(codigoLabExterno);

        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        while (rs.next()) {
            Registro e = getExame(rs.getString("edb_xml"), null, null);
            // Keyed by edb_codexame; the returned Registro carries no local codes because null is
            // passed for both.
            exames.put(rs.getString("edb_codexame"), e);
        }
        return exames;
    }

    /**
     * True only when a db element has non-blank content and that content contains a non-blank
     * exame element; for example "<db><exame> </exame></db>" is false because the exame text is
     * only whitespace.
     */
    public static boolean isXmlValido(String xml) {
        // Para ser válido deve ter um 'db' e 'exame'
        String xmlDB = StringUtil.getValor(xml, ParserImportacaoDB.TAG_DB);
        if (xmlDB != null && xmlDB.trim().length() > 0) {
            String xmlExame = StringUtil.getValor(xmlDB, ParserImportacaoDB.TAG_EXAME);
            if (xmlExame != null && xmlExame.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lista os exames importados para este labExterno required EXAMESDB
     *
     * @param codigoLabExterno
     * @return retorna os exames encontrados a partir deste código
     */
    public static List<Registro> getExamesImportados(String codigoLabExterno) {
        // Returns an empty list when there is no statement, the code is not an integer, or the
        // query fails.
        ArrayList<Registro> exames = new ArrayList<>();

        Statement st = Conexao.getStatement();
        String SQL = "";
        // O código é concatenado no SQL, então só aceita valores numéricos
        if (st != null && codigoLabExterno != null && codigoLabExterno.trim().matches("-?\\d+")) {
            try {
                StringBuilder bui = new StringBuilder("select * \n");
                bui.append("from examesdb \n");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("      lae_codigo = ").append(codigoLabExterno.trim()).append(" \n");
                bui.append("order by edb_descricaoexame");

                // SQL is assigned inline so the error message below can show the exact query that
                // failed.
                ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
                while (res.next()) {
                    exames.add(getExame(res.getString("edb_xml"), null, null));
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ParserImportacaoDB: 527");
            }
        }
        return exames;
    }

    /**
     * Parses the file picked in the chooser and hands the root element's direct children to parse;
     * returns null when analisarXML could not produce a document.
     */
    public Map<String, Registro> parseXml(JFileChooser chooser, int codigoLabExterno) {
        Document doc = analisarXML(chooser.getSelectedFile());

        if (doc == null) {
            return null;
        }

        return ParserImportacaoDB.parse(XMLUtil.getElementosFilhos(doc.getDocumentElement()), codigoLabExterno);
    }

    private Document analisarXML(File arquivo) {
        Document doc = null;
        try {
            //Faz a extração
            doc = XMLUtil.analisarXML(arquivo);
        } catch (Exception e) {
            // The message dialog uses the Laboratorio instance as its parent; in both catch
            // branches doc is still null, so parseXml returns null.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
        } catch (Throwable e) {
            // Demais erros são ignorados, retornando o documento atual
        }
        return doc;
    }

    // Metodo estático de interpretação de dados
    public static Map<String, Registro> parse(List<Element> elements, int codigoLabExterno) {
        // Exams are keyed by cd_db, so two exame elements with the same cd_db leave only the later
        // one.
        Map<String, Registro> examesCadastro = new HashMap<>();
        for (Element exame : elements) {
            // Root children with any other name are skipped, and the match ignores case, so
            // "EXAME" also counts.
            if (exame.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_EXAME)) {
                Map<String, Registro> parametrosCadastro = new HashMap<>();

                List<Element> fields = XMLUtil.getElementosFilhos(exame);
                Registro reg = new Registro();
                for (Element field : fields) {
                    // cd_exame fills both keys, making cd_db default to the exam code; a later
                    // cd_db element overrides it, but if cd_db comes first in the file a following
                    // cd_exame overwrites it again.
                    if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_CD_EXAME)) {
                        reg.setValor(ParserImportacaoDB.TAG_CD_EXAME, field.getTextContent());
                        reg.setValor(ParserImportacaoDB.TAG_CD_DB, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_CD_DB)) {
                        reg.setValor(ParserImportacaoDB.TAG_CD_DB, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_DS_EXAME)) {
                        reg.setValor(ParserImportacaoDB.TAG_DS_EXAME, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_SINONIMO)) {
                        reg.setValor(ParserImportacaoDB.TAG_SINONIMO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_METODOLOGIA)) {
                        reg.setValor(ParserImportacaoDB.TAG_METODOLOGIA, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_MATERIAL)) {
                        reg.setValor(ParserImportacaoDB.TAG_MATERIAL, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_VOLUME_OBRIGATORIO)) {
                        reg.setValor(ParserImportacaoDB.TAG_VOLUME_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_PESO_E_ALTURA_OBRIGATORIO)) {
                        reg.setValor(ParserImportacaoDB.TAG_PESO_E_ALTURA_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_PESO_OBRIGATORIO)) {
                        reg.setValor(ParserImportacaoDB.TAG_PESO_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_ALTURA_OBRIGATORIO)) {
                        reg.setValor(ParserImportacaoDB.TAG_ALTURA_OBRIGATORIO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_DATA_ALTERACAO_LAUDO)) {
                        reg.setValor(ParserImportacaoDB.TAG_DATA_ALTERACAO_LAUDO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_ALTERAR_MATERIAL)) {
                        reg.setValor(ParserImportacaoDB.TAG_ALTERAR_MATERIAL, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_IMPORTAR_PDF)) {
                        reg.setValor(ParserImportacaoDB.TAG_IMPORTAR_PDF, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_TEXTO_PADRAO)) {
                        reg.setValor(ParserImportacaoDB.TAG_TEXTO_PADRAO, field.getTextContent());
                    } else if (field.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_PARAMETRO)) {
                        Registro parametro = new Registro();
                        // Parameter fields come from attributes of the parametro element, not from
                        // child elements; absent attributes are simply not set.
                        getAtributo(field, parametro, ParserImportacaoDB.ATRIBUTO_SEQUENCIA);
                        getAtributo(field, parametro, ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO);
                        getAtributo(field, parametro, ParserImportacaoDB.ATRIBUTO_DS_PARAMETRO);
                        getAtributo(field, parametro, ParserImportacaoDB.ATRIBUTO_UNIDADE);
                        getAtributo(field, parametro, ParserImportacaoDB.ATRIBUTO_TIPO);
                        getAtributo(field, parametro, ParserImportacaoDB.ATRIBUTO_METODOLOGIA_PARAMETRO);
                        getAtributo(field, parametro, ParserImportacaoDB.ATRIBUTO_POSSUI_VR);

                        // Child elements may hold the default text and one or more valorReferencia
                        // elements; the reference's own fields come from its attributes.
                        if (field.hasChildNodes()) {
                            List<Element> parametrosFilho = XMLUtil.getElementosFilhos(field);
                            for (Element param : parametrosFilho) {
                                if (param.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_TEXTO_PADRAO)) {
                                    parametro.setValor(ParserImportacaoDB.TAG_TEXTO_PADRAO, param.getTextContent());
                                } else if (param.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_VALOR_REFERENCIA)) {
                                    Registro valorReferencia = new Registro();

                                    getAtributo(param, valorReferencia, ParserImportacaoDB.ATRIBUTO_CD_EXAME);
                                    getAtributo(param, valorReferencia, ParserImportacaoDB.ATRIBUTO_CD_DB);
                                    getAtributo(param, valorReferencia, ParserImportacaoDB.ATRIBUTO_CD_PARAMETRO);
                                    getAtributo(param, valorReferencia, ParserImportacaoDB.ATRIBUTO_DATA);
                                    getAtributo(param, valorReferencia, ParserImportacaoDB.ATRIBUTO_SEXO);
                                    getAtributo(param, valorReferencia, ParserImportacaoDB.ATRIBUTO_IDADE);
                                    getAtributo(param, valorReferencia, ParserImportacaoDB.ATRIBUTO_IDADE_DIAS);

                                    if (param.hasChildNodes()) {
                                        List<Element> valoresReferencia = XMLUtil.getElementosFilhos(param);

                                        // Nested valorReferencia children with non-blank text are
                                        // joined, each followed by a newline; for example "A" and
                                        // "B" give "A\nB\n", and no matching child gives "".
                                        StringBuilder valoresRef = new StringBuilder();
                                        // Deve estar apenas um, mas por segurança ler todos os filhos
                                        for (Element vlrRef : valoresReferencia) {
                                            if (vlrRef.getNodeName().equalsIgnoreCase(ParserImportacaoDB.TAG_VALOR_REFERENCIA) && !Funcoes.textoVazio(vlrRef.getTextContent())) {
                                                valoresRef.append(vlrRef.getTextContent()).append("\n");
                                            }
                                        }
                                        valorReferencia.setValor("valorRef", valoresRef.toString());
                                    }
                                    // Atribui o Valor de referencia ao parametro
                                    parametro.setValor(ParserImportacaoDB.TAG_VALOR_REFERENCIA, valorReferencia);
                                }

                            }
                        }
                        // Parameters are keyed by sequencia, so two parameters with the same
                        // sequence leave only the last one in the map.
                        parametrosCadastro.put(parametro.getString(ParserImportacaoDB.ATRIBUTO_SEQUENCIA), parametro);
                    }
                }
                // Adiciona o parametro ao exame
                reg.setValor(ParserImportacaoDB.TAG_PARAMETRO, parametrosCadastro);

                // The map of parameters goes under the "parametro" key that getXml reads when
                // writing the parametros element.
                examesCadastro.put(reg.getString(ParserImportacaoDB.TAG_CD_DB), reg);
            }
        }
        return examesCadastro;
    }

    /**
     * Scans every attribute of the element and stores a case-insensitive match under the given
     * name's exact spelling; for example attribute "CD_PARAMETRO" is stored as "cd_parametro".
     * With no match nothing is set, and if several attributes match, the last one wins.
     */
    protected static void getAtributo(Element field, Registro parametro, String atributo) throws DOMException {
        for (int i = 0; i < field.getAttributes().getLength(); i++) {
            if (field.getAttributes().item(i).getNodeName().equalsIgnoreCase(atributo)) {
                parametro.setValor(atributo, field.getAttributes().item(i).getNodeValue());
            }
        }
    }
}
