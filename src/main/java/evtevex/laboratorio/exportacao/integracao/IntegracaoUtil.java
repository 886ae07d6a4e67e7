/*
 * Moves SQL commands between a central base and its branches (filiais), in both directions. On the
 * sending side it reads pending rows of logoffline, turns each into a <registro> fragment and
 * wraps the compressed fragments in an <integracao> envelope, either as text or written to a .thi
 * file under the "enviados" folder. On the receiving side it picks and orders the files to import,
 * unpacks an envelope into Registro objects and replays each command through processaVersao100.
 * Per-branch file and log sequence numbers live as a small XML in filiais_postocoleta columns;
 * parseUltimaIntegracao reads it and atualizarXMLUltimaIntegracao rewrites it. processaVersao100
 * advances the received counter only after every command ran and the file directly follows the
 * last one recorded.
 */
package evtevex.laboratorio.exportacao.integracao;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.integracao.servidor.GZipException;
import evtevex.integracao.servidor.Servidor2;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.DataFormatException;

import javax.swing.JProgressBar;

/**
 * Utilitários usados no processo de integração On-Line.
 */
public class IntegracaoUtil {
    
    /**
     * Versões do formato do arquivo XML de integração.
     */
    public static enum VersaoXML {
        /**
         * Each constant carries the text stored in the envelope's versao tag. getVersaoXML maps
         * that text back to a constant, and arquivoRecebidoParaRegistro passes the result to
         * StringUtil.descompactar, so decompression can depend on the sender's format version.
         */
        VERSAO_1_0_0("1.0.0"),
        VERSAO_2_0_0("2.0.0"),
        VERSAO_3_0_0("3.0.0");
        
        private VersaoXML(String versao) {
            this.versao = versao;
        }
        
        /**
         * Field initializers run before the constructor body, so this null is replaced by the
         * constructor argument for every constant.
         */
        private String versao = null;
        
        @Override
        public String toString() {
            return this.versao;
        }
        
        /**
         * Returns null both for empty text and for text that matches no constant. For example
         * "2.0.0" gives VERSAO_2_0_0, while "2.0" gives null, and callers must accept that null
         * instead of an exception.
         */
        public static VersaoXML getVersaoXML(String versao) {
            if (Funcoes.textoVazio(versao)) {
                return null;
            }
            VersaoXML[] valores = values();
            for (int i=0; i<valores.length; i++) {
                if (valores[i].toString().equals(versao)) {
                    return valores[i];
                }
            }
            return null;
        }
    }
    
    /**
     * The version written into the versao tag of every envelope that geraArquivoFaltante,
     * xmlParaEnviar and xmlParaEnviarPorTamanho build.
     */
    public static final VersaoXML VERSAO_ARQUIVO = VersaoXML.VERSAO_2_0_0;
    /**
     * The CAMPO_ names are the tags of the envelope (versao, arquivo, filial, log, data) and of
     * each registro fragment (codigo, operacao, destino, origem, usuario, datalog). The same
     * constants are used for writing and reading, so renaming one changes the format both sides
     * must agree on.
     */
    public static final String CAMPO_VERSAO = "versao";
    public static final String CAMPO_ARQUIVO = "arquivo";
    public static final String CAMPO_LOG = "log";
    public static final String CAMPO_DATA = "data";
    public static final String CAMPO_FILIAL = "filial";
    public static final String CAMPO_LOG_CODIGO = "codigo";
    public static final String CAMPO_LOG_OPERACAO = "operacao";
    public static final String CAMPO_LOG_DESTINO = "destino";
    public static final String CAMPO_LOG_ORIGEM = "origem";
    public static final String CAMPO_LOG_USUARIO = "usuario";
    public static final String CAMPO_LOG_DATA = "datalog";
    public static final String CAMPO_ERRO_AO_IMPORTAR_ARQUIVO = "erroImportacao";
    private static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");
    /**
     * Pause in milliseconds passed to Thread.sleep after each replayed command in
     * processaVersao100. A file of 1,000 records therefore takes at least 50 seconds, whatever the
     * database speed.
     */
    private static final int TEMPO_AGUARDAR_ENTRE_COMANDO = 50;
    /** Quantidade máxima de caracteres */
    private static final int TAMANHO_ARQUIVO_ONLINE = 2000000;
    
  /***********************************************************************/
  /*  INFORMACOES DAS TAGS                                               */
  /***********************************************************************/
    private final static String TAG_INTEGRACOES = "integracoes";
    /**
     * These tags shape the sequence XML kept in fil_integracaogerada, fil_integracaorecebida and
     * fil_logintegracaorecebido: an integracoes root holding one filial element per branch, each
     * with codigo, sequencia and datahora.
     */
    private final static String TAG_FILIAL = "filial";
    private final static String TAG_CODIGO = "codigo";
    private final static String TAG_SEQUENCIA = "sequencia";
    private final static String TAG_DATA_HORA = "datahora";

    /**
     * Remove logs Offline antigos
     * 
     * @param st
     * @throws SQLException
     */
    public static void removeLogsAntigos(Statement st) throws SQLException {
    }
    
    /**
     * Retorna os logs para serem enviados para as estacoes.
     * 
     * @param st
     * @param filialDestino
     * @return
     * @throws SQLException
     */
    public static Registro[] getLogParaEnviar(Statement st, String filialDestino) throws SQLException {
        // With no previous file and a quantity of 0, only unexported logs are read. There is no
        // count limit, only the character cap applied in the full overload.
        return getLogParaEnviar(st, filialDestino, null, 0);
    }
    
    /**
     * Retorna os logs para serem enviados para as estacoes.
     * 
     * @param st
     * @param filialDestino
     * @param codigoArquivoAnterior
     * @return
     * @throws SQLException
     */
    public static Registro[] getLogParaEnviar(Statement st, String filialDestino, Long codigoArquivoAnterior) throws SQLException {
        // A non-null previous file code makes the full overload select the logs already stamped
        // with that file, so a file can be rebuilt for resending.
        return getLogParaEnviar(st, filialDestino, codigoArquivoAnterior, 0);
    }
    
    /**
     * Retorna os logs para serem enviados para as estacoes.
     * 
     * @param st
     * @param filialDestino
     * @param codigoArquivoAnterior
     * @param qtde
     * @return
     * @throws SQLException
     */
    public static Registro[] getLogParaEnviar(Statement st, String filialDestino, Long codigoArquivoAnterior, int qtde) throws SQLException {
        // The result keeps fil_codigo, fil_coddestino, off_operacao and off_codigo. Callers that
        // turn these rows into text must not expect other columns.
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo, fil_coddestino, off_operacao, off_codigo ");
        buf.append("   from logoffline ");
        // The destination is appended unquoted into the SQL, so it must be the bare numeric branch
        // code.
        buf.append("  where fil_coddestino = ").append(filialDestino);
        // A null previous file selects the logs still pending (off_exportado false). A non-null
        // one selects exactly the logs of that earlier file, whatever their export flag.
        if (codigoArquivoAnterior == null) {
            buf.append(" and off_exportado = false ");
        } else {
            buf.append(" and off_codigoarquivo = ").append(codigoArquivoAnterior.longValue());
        }
        // Ordering by off_codigo keeps the commands in recorded order, so the receiver replays
        // them in sequence and the first row is the lowest code.
        buf.append(" order by off_codigo ");
        
        // A positive quantity caps the rows at the SQL level too; 0 means no limit clause.
        if (qtde > 0) {
            buf.append(" limit ").append(qtde);
        }
        
        ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
        
        ArrayList<Registro> temp = new ArrayList<Registro>();
        Registro r = null;
        
        // Controle de tamanho do arquivo
        int qtdeCaracteres = 0;
        // The loop below calls rs.next() before testing the limits. When the character cap stops
        // it, the row just advanced to is read but not returned. The cap is skipped entirely when
        // resending a previous file, so a rebuilt file always carries all its logs.
        int somaQtde = 0;
                
        // Busca os logs até atingir a quantidade de comandos ou de caracteres,
        // prevenindo arquivos muito grandes; o reenvio de um arquivo traz todos os seus logs
        while ( rs.next() &&
                ((qtde == 0) 
                    || (qtde > 0 && somaQtde <= qtde))
                && (codigoArquivoAnterior != null || qtdeCaracteres < TAMANHO_ARQUIVO_ONLINE) ) 
        {
            // Registro(rs) takes the current row, so it must be built before the next rs.next()
            // call.
            r = new Registro(rs); 

            temp.add(r);
            // Only the length of the command text counts toward the 2,000,000-character cap. The
            // row that crosses it is still kept: with 1,999,000 characters so far, a
            // 5,000-character command is added, reaching 2,004,000, and the next test ends the
            // loop.
            qtdeCaracteres = qtdeCaracteres + r.getString("off_operacao").length();
            somaQtde++;
        }
        
        return temp.toArray(new Registro[temp.size()]);        
    }
    
    /**
     * Rebuilds a file already assigned to a branch from the logs stamped with codigoArquivo and
     * writes it to path + "enviados" as a .thi file. When there are no logs, the data is empty or
     * the write fails, it looks for an existing .thi of the same name, then for a .thw to rename
     * to .thi. It returns the file name or null.
     */
    public static String geraArquivoFaltante(String path, String filial, Long codigoArquivo) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo ");
        buf.append("       ,fil_coddestino ");
        buf.append("       ,off_operacao ");
        buf.append("       ,off_codigo ");
        buf.append("   from logoffline ");
        // The branch and file code are concatenated into the SQL as numbers; codigoArquivo must
        // not be null, or longValue() throws.
        buf.append("  where fil_coddestino = ").append(filial);
        buf.append("    and off_codigoarquivo = ").append(codigoArquivo.longValue());
        buf.append("  order by off_codigo ");
        
        // The statement comes from ConexaoTemporaria, not from the caller.
        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
        
        Integer primeiroLog = null;
        
        ArrayList<Registro> lista = new ArrayList<Registro>();
        while (rs.next()) {
            // Because rows come ordered by off_codigo, the first code read is the lowest. It is
            // written into the log tag so the receiver knows where the file starts.
            if (primeiroLog == null) {
                primeiroLog = rs.getInt("off_codigo");
            }
            
            Registro r = new Registro(rs);
            lista.add(r);
        }
        
        boolean arquivoOk = false;
        
        if (lista.size() > 0) {
            StringBuilder corpo = new StringBuilder();
            for (Registro registro : lista) {
                
                // For a branch on Servidor2's ignore list, its own logs whose command mentions
                // exportaweb have the command replaced by an empty string. The record is still
                // packed with its code, just without command text.
                if (Servidor2.getListaIgnorarFiliais() != null && Servidor2.getListaIgnorarFiliais().contains(filial) &&
                        registro.getString("fil_codigo").equals(filial) &&
                        registro.getString("off_operacao").contains("exportaweb")) {
                    registro.substituirValor("off_operacao", "");
                }
                
                // Fragments built here use the single-record overload, which also reads usr_codigo
                // and off_datahora.
                String aux = IntegracaoUtil.registroParaTexto(registro);
                
                // Fragments are joined by commas. Three logs give
                // "<registro>…</registro>,<registro>…</registro>,<registro>…</registro>", and no
                // comma comes before the first.
                if (corpo.length() > 0) {
                    corpo.append(",");
                }
                corpo.append(aux);
            }
            
            // The charset comes from the local parameter codificacaoIntegracaoOffline. It is used
            // both to compress and to write the file, so the reader has to decode with the same
            // one.
            final String charset = StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline"));
            
            XMLStringBuilder xml = new XMLStringBuilder();
            
            // Envelope order: versao, arquivo, filial, log, then the compressed data, all inside
            // integracao.
            xml.abrir("integracao");
            xml.escrever(CAMPO_VERSAO, VERSAO_ARQUIVO.toString());
            xml.escrever(CAMPO_ARQUIVO, String.valueOf(codigoArquivo));
            xml.escrever(CAMPO_FILIAL, String.valueOf(filial));
            xml.escrever(CAMPO_LOG, String.valueOf(primeiroLog));
            
            String texto = StringUtil.tratarEntidadesHTML(corpo.toString(), false);
            texto = StringUtil.tratarUnicode(texto);
            // Compression level 9 with the configured charset. This compressed text is what goes
            // into the data tag and what the emptiness test below looks at.
            texto = StringUtil.compactar(corpo.toString(), 9, charset);
            
            xml.escrever(CAMPO_DATA, texto);                
            xml.fechar("integracao");
            
            // Name = integration type + branch padded to 3 + file code padded to 8 + ".thi". With
            // type F, branch 7 and code 123 this gives F00700000123.thi, 16 characters, the
            // minimum length the folder scans in this class accept.
            String arquivo = ParametrosGerais.getTipoIntegracao() + Funcoes.preencheZero(String.valueOf(filial), 3) + Funcoes.preencheZero(codigoArquivo.longValue(), 8) + ".thi";
        
            // Empty compressed data only prints a message. Control then falls through to the
            // lookup of an existing file below.
            if (texto == null || Funcoes.textoVazio(texto)) {
                System.out.println("Não há dados para gerar o arquivo: \"" + arquivo + "\". O processo de geração será abortado.");
            } else {
                // The name is returned only when StringUtil.escreverArquivoTexto reports success.
                // Otherwise a message is printed and the fallback below is tried.
                if (StringUtil.escreverArquivoTexto(path + "enviados" + Servidor2.SEPARADOR + arquivo, xml.getXML(), charset)) {
                    return arquivo;
                } else {
                    System.out.println("Não foi possível criar o arquivo para envio da integração, comunicação interrompida");
                }
            }
        }
        
        // arquivoOk is not set anywhere, so this fallback runs whenever no file name was returned
        // above.
        if (!arquivoOk) {
            String nomeI = ParametrosGerais.getTipoIntegracao() + Funcoes.preencheZero(String.valueOf(filial), 3) + Funcoes.preencheZero(codigoArquivo.longValue(), 8) + ".thi";
            File arquivoI = new File(path + "enviados" + Servidor2.SEPARADOR + nomeI);
            // An existing .thi with the expected name is reused as is.
            if (arquivoI.exists()) {
                return nomeI;
            }
            
            // Same name with the .thw extension, the form the selection methods treat as an online
            // file.
            String nomeW = ParametrosGerais.getTipoIntegracao() + Funcoes.preencheZero(String.valueOf(filial), 3) + Funcoes.preencheZero(codigoArquivo.longValue(), 8) + ".thw";
            File arquivoW = new File(path + "enviados" + Servidor2.SEPARADOR + nomeW);
            if (arquivoW.exists()) {
                
                // The collection request comes before renaming, as in moveArquivo and
                // selecionarArquivosParaImportar. When renameTo returns false, the method ends
                // with null.
                System.gc();
                
                if (arquivoW.renameTo(arquivoI)) {
                    return nomeI;
                }
            } else {
                // Neither .thi nor .thw exists, so there is nothing to send for this file code.
                return null;
            }
        }        
        
        return null;
    }
    
    /**
     * Retorna todas as informações a respeito de todas as filiais.
     * 
     * @param st
     * @return
     * @throws SQLException
     */
    public static DadosIntegracaoFilial[] buscaFiliais(Statement st) throws SQLException {
        // Same as the full overload without the per-branch pending-log count, so logsParaEnviar is
        // left as the constructor set it.
        return buscaFiliais(st, false);
    }
    
    /**
     * Retorna todas as informações a respeito de todas as filiais.
     * 
     * @param st
     * @param contarLogsParaEnviar
     * @return
     * @throws SQLException
     */
    public static DadosIntegracaoFilial[] buscaFiliais(Statement st, boolean contarLogsParaEnviar) throws SQLException {
        // One DadosIntegracaoFilial per row, ordered by code. Each sequence XML column is both
        // parsed for the branch's own code via parseUltimaIntegracao and kept raw, so
        // atualizarXMLUltimaIntegracao can later rewrite it without losing other branches'
        // entries.
        ResultSet rs = ConexaoTemporaria.executeQuery(st, "select fil_codigo, fil_descricao, fil_integrar, fil_integracaogerada, fil_integracaorecebida, fil_logintegracaorecebido from filiais_postocoleta order by fil_codigo");
        
        ArrayList<DadosIntegracaoFilial> temp = new ArrayList<DadosIntegracaoFilial>();
        while (rs.next()) {
            temp.add(new DadosIntegracaoFilial(rs.getInt("fil_codigo"), 
                                               rs.getString("fil_descricao"), 
                                               rs.getBoolean("fil_integrar"),
                                               parseUltimaIntegracao(rs.getString("fil_integracaogerada"), rs.getString("fil_codigo")), 
                                               parseUltimaIntegracao(rs.getString("fil_integracaorecebida"), rs.getString("fil_codigo")), 
                                               parseUltimaIntegracao(rs.getString("fil_logintegracaorecebido"), rs.getString("fil_codigo")),
                                               rs.getString("fil_integracaogerada"), 
                                               rs.getString("fil_integracaorecebida"), 
                                               rs.getString("fil_logintegracaorecebido")));
        }
        
        /**
         * Com a lista, busca a quantidade de logs não exportados (a enviar para a filial)
         */
        if (contarLogsParaEnviar && temp.size() > 0) {
            // One count query per branch runs on the same statement, reusing the builder through
            // setLength(0). N branches cost N extra queries.
            StringBuilder b = new StringBuilder();
            for (DadosIntegracaoFilial f : temp) {
                b.setLength(0);
                b.append("select count(off_codigo) from logoffline where off_exportado = false ");
                b.append(" and fil_coddestino = ").append(f.getCodigo());
                rs = ConexaoTemporaria.executeQuery(st, b);
                if (rs.next()) {
                    // count() always returns a row, so each branch gets its number of unexported
                    // logs addressed to it, 0 included.
                    f.setLogsParaEnviar(rs.getInt(1));
                }
            }
        }
        
        return temp.toArray(new DadosIntegracaoFilial[temp.size()]);
    }
    
    /**
     * Retorna as informações de integração de uma filial.
     * 
     * @param st
     * @param filial
     * @return
     * @throws SQLException
     */
    public static DadosIntegracaoFilial buscaDadosFilial(Statement st, String filial) throws SQLException {
        // Returns null when the code matches no row.
        ResultSet rs = null;
        DadosIntegracaoFilial retorno = null;
        
        try {
            // Runs directly on the caller's statement, not through ConexaoTemporaria; the branch
            // code goes unquoted into the SQL.
            rs = st.executeQuery("select fil_codigo, fil_descricao, fil_integrar, fil_integracaogerada, fil_integracaorecebida, fil_logintegracaorecebido from filiais_postocoleta where fil_codigo = " + filial);
            
            if (rs.next()) {
                retorno = new DadosIntegracaoFilial(rs.getInt("fil_codigo"), 
                                                   rs.getString("fil_descricao"), 
                                                   rs.getBoolean("fil_integrar"),
                                                   parseUltimaIntegracao(rs.getString("fil_integracaogerada"), rs.getString("fil_codigo")), 
                                                   parseUltimaIntegracao(rs.getString("fil_integracaorecebida"), rs.getString("fil_codigo")), 
                                                   parseUltimaIntegracao(rs.getString("fil_logintegracaorecebido"), rs.getString("fil_codigo")),
                                                   rs.getString("fil_integracaogerada"), 
                                                   rs.getString("fil_integracaorecebida"), 
                                                   rs.getString("fil_logintegracaorecebido"));
            }
        } finally {
            // The result set is closed even when reading a column throws.
            if (rs != null) {
                rs.close();
            }
        }
        
        return retorno;
    }
    
    /**
     * Converte o texto em XML para que seja possível o envio do arquivo.
     * 
     * @param st
     * @param filial
     * @param codigoIntegracao
     * @param codigoPrimeiroLog
     * @param texto
     * @param log
     * @return
     * @throws XMLStringBuilderException
     * @throws java.sql.SQLException
     * @throws IOException
     */
    public static String xmlParaEnviar(Statement st, int filial, long codigoIntegracao, long codigoPrimeiroLog, String texto, BufferedWriter log) throws XMLStringBuilderException, SQLException, IOException {
        // Before writing the envelope, the first log number is pulled back to just after the
        // branch's highest earlier log. For example, first code 500 and earlier maximum 480 give
        // primeiroLog 481. With no earlier log, max() is SQL NULL, getLong returns 0 and
        // primeiroLog becomes 1.
        long primeiroLog = codigoPrimeiroLog;
        
        Servidor2.mensagemLog("Buscando ultimo log para filial " + filial + ".", true, String.valueOf(filial));
        
        StringBuilder buf = new StringBuilder("select max(off_codigo) as maximo from logoffline ");
        buf.append("where fil_coddestino = ").append(filial);
        buf.append(" and off_codigo < ").append(codigoPrimeiroLog);
        
        ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
        
        if (rs.next()) {
            // When the earlier maximum already equals codigoPrimeiroLog - 1, the given value is
            // kept.
            if (rs.getLong("maximo") + 1 != codigoPrimeiroLog) {
                primeiroLog = rs.getLong("maximo") + 1;
            }
        }

        Servidor2.mensagemLog("Gerando arquivo xml para filial " + filial + ".", true, String.valueOf(filial));
        
        XMLStringBuilder xml = new XMLStringBuilder();
     
        xml.abrir("integracao");
        xml.escrever(CAMPO_VERSAO, VERSAO_ARQUIVO.toString());
        xml.escrever(CAMPO_ARQUIVO, String.valueOf(codigoIntegracao));
        xml.escrever(CAMPO_FILIAL, String.valueOf(filial));
        xml.escrever(CAMPO_LOG, String.valueOf(primeiroLog));
        // Unlike geraArquivoFaltante, this uses the one-argument compactar, without an explicit
        // level or charset.
        xml.escrever(CAMPO_DATA, StringUtil.compactar(texto));
        xml.fechar("integracao");
        
        return xml.getXML();
    }
    
    /**
     * Converte o texto em XML para que seja possível o envio do arquivo.
     * Utilizando quantidades de caracteres para evitar arquivos grandes
     * 
     * @param st
     * @param filial
     * @param codigoIntegracao
     * @param codigoPrimeiroLog
     * @param texto
     * @param log
     * @return
     * @throws XMLStringBuilderException
     * @throws java.sql.SQLException
     * @throws IOException
     */
    public static String xmlParaEnviarPorTamanho(Statement st, int filial, long codigoIntegracao, long codigoPrimeiroLog, String texto, BufferedWriter log) throws XMLStringBuilderException, SQLException, IOException {
        // Same flow as xmlParaEnviar: the first log is pulled back to just after the highest
        // earlier log of the branch. The only difference is that HTML entities in the text are
        // handled before compression.
        long primeiroLog = codigoPrimeiroLog;
        
        Servidor2.mensagemLog("Buscando ultimo log para filial " + filial + ".", true, String.valueOf(filial));
        
        StringBuilder buf = new StringBuilder();
        buf.append(" select max(off_codigo) as maximo ");
        buf.append("   from logoffline ");
        buf.append("  where fil_coddestino = ").append(filial);
        buf.append("    and off_codigo < ").append(codigoPrimeiroLog);
        
        ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
        
        if (rs.next()) {
            // Example: codigoPrimeiroLog 200 and earlier maximum 199 leave 200; earlier maximum
            // 150 turns it into 151.
            if (rs.getLong("maximo") + 1 != codigoPrimeiroLog) {
                primeiroLog = rs.getLong("maximo") + 1;
            }
        }

        Servidor2.mensagemLog("Gerando arquivo xml para filial " + filial + ".", true, String.valueOf(filial));
        
        XMLStringBuilder xml = new XMLStringBuilder();
     
        xml.abrir("integracao");
        xml.escrever(CAMPO_VERSAO, VERSAO_ARQUIVO.toString());
        xml.escrever(CAMPO_ARQUIVO, String.valueOf(codigoIntegracao));
        xml.escrever(CAMPO_FILIAL, String.valueOf(filial));
        xml.escrever(CAMPO_LOG, String.valueOf(primeiroLog));
        // Entity handling runs on the uncompressed text; doing it after compression would change
        // the compressed bytes instead.
        texto = StringUtil.tratarEntidadesHTML(texto, false);
        xml.escrever(CAMPO_DATA, StringUtil.compactar(texto));
        xml.fechar("integracao");
        
        return xml.getXML();
    }

    /**
     * Transforma um registro em um texto.
     * 
     * @param registro
     * @return
     * @throws XMLStringBuilderException
     */
    public static String registroParaTexto(Registro registro) throws XMLStringBuilderException {
        // A null record yields an empty string, which geraArquivoFaltante still appends as an
        // element after a comma.
        if (registro == null) {
            return "";
        }
        
        StringBuilder buf = new StringBuilder();
        
        buf.append("<registro>");
        // Besides off_codigo, off_operacao and fil_coddestino, this fragment reads usr_codigo and
        // off_datahora, giving the usuario and datalog tags that processaVersao100 reads.
        buf.append(StringUtil.getTag(CAMPO_LOG_CODIGO, String.valueOf(registro.getInt("off_codigo"))));
        buf.append(StringUtil.getTag(CAMPO_LOG_OPERACAO, registro.getString("off_operacao")));
        buf.append(StringUtil.getTag(CAMPO_LOG_DESTINO, String.valueOf(registro.getInt("fil_coddestino"))));
        buf.append(StringUtil.getTag(CAMPO_LOG_USUARIO, registro.getString("usr_codigo")));
        buf.append(StringUtil.getTag(CAMPO_LOG_DATA, registro.getString("off_datahora")));
        buf.append("</registro>");
        
        return buf.toString();
    }
    
    /**
     * Converte um vetor de registros para texto.
     * 
     * @param registros
     * @param progresso
     * @param log
     * @return
     * @throws XMLStringBuilderException
     */
    public static String registroParaTexto(Registro[] registros, JProgressBar progresso, BufferedWriter log) throws XMLStringBuilderException {
        // Null or empty input returns "" before touching the progress bar or logging anything.
        if (registros == null || registros.length == 0) {
            return "";
        }
        
        // The bar's maximum equals the record count and advances by one per record, so it ends
        // full.
        if (progresso != null) {
            progresso.setMaximum(registros.length);
            progresso.setValue(0);
        }
        
        int i = 0;
        StringBuilder buf = new StringBuilder();

        Servidor2.mensagemLog("Convertendo " + String.valueOf(registros.length) + " para texto...", true, null);
        
        int iii = 1;
        // These fragments carry origem (fil_codigo) instead of usuario and datalog. They are
        // concatenated with no separator, unlike the comma-joined form in geraArquivoFaltante.
        for (Registro r : registros) {
            buf.append("<registro>");
            buf.append(StringUtil.getTag(CAMPO_LOG_CODIGO, String.valueOf(r.getInt("off_codigo"))));
            buf.append(StringUtil.getTag(CAMPO_LOG_OPERACAO, r.getString("off_operacao")));
            buf.append(StringUtil.getTag(CAMPO_LOG_DESTINO, String.valueOf(r.getInt("fil_coddestino"))));
            buf.append(StringUtil.getTag(CAMPO_LOG_ORIGEM, String.valueOf(r.getInt("fil_codigo"))));
            buf.append("</registro>");
            
            if (progresso != null) {
                progresso.setValue(progresso.getValue() + 1);
            }
        }

        Servidor2.mensagemLog("Executando gc() no fim da exportação dos registros", true, null);
        
        // Size is reported in whole kilobytes by integer division. For example 5,000 characters
        // show as 4Kb.
        Servidor2.mensagemLog(
            String.valueOf(buf.length() / 1024) + "Kb convertidos (" + String.valueOf(iii) + " registros)", true, null);
        
        return buf.toString();
    }
    
    /**
     * Converte um arquivo recebido em um registro.
     * 
     * @param texto
     * @param charset
     * @return
     * @throws GZipException
     * @throws DataFormatException
     */
    public static Registro arquivoRecebidoParaRegistro(String texto, String charset) throws GZipException, DataFormatException {
        // Returns null for null or empty text, and for text whose integracao tag is missing or
        // empty.
        if (texto != null && !Funcoes.textoVazio(texto)) {
            if (!Funcoes.textoVazio(StringUtil.getValor(texto, "integracao"))) {
                Registro registro = new Registro();
                
                // The version is read first because it selects how the data tag is decompressed.
                String versao = StringUtil.getValor(texto, CAMPO_VERSAO);

                registro.setValor(CAMPO_VERSAO, versao);
                registro.setValor(CAMPO_ARQUIVO, StringUtil.getValor(texto, CAMPO_ARQUIVO));
                registro.setValor(CAMPO_LOG, StringUtil.getValor(texto, CAMPO_LOG));
                registro.setValor(CAMPO_FILIAL, StringUtil.getValor(texto, CAMPO_FILIAL));
                
                String data = "";
                data = StringUtil.descompactar( VersaoXML.getVersaoXML(versao), 
                                                StringUtil.getValor(texto, CAMPO_DATA),
                                                charset);
                
                // The decompressed text is split into registro fragments. Each becomes a Registro
                // with codigo, operacao, origem and destino; no usuario or datalog is set here.
                String[] tmp = StringUtil.getValores(data, "registro");
                
                int posicao = 0;
                Registro[] registros = new Registro[tmp.length];
                for (String s : tmp) {
                    Registro r = new Registro();
                    
                    r.setValor(CAMPO_LOG_CODIGO, StringUtil.getValor(s, CAMPO_LOG_CODIGO));
                    // The operation is read through the five-argument getValor, unlike the other
                    // tags, because it holds the whole SQL command text.
                    r.setValor(CAMPO_LOG_OPERACAO, StringUtil.getValor(s, CAMPO_LOG_OPERACAO, false, null, false));
                    r.setValor(CAMPO_LOG_ORIGEM, StringUtil.getValor(s, CAMPO_LOG_ORIGEM));
                    r.setValor(CAMPO_LOG_DESTINO, StringUtil.getValor(s, CAMPO_LOG_DESTINO));
                    
                    registros[posicao++] = r;
                }
                
                // The fragment array is stored under the same "data" key as the envelope's data
                // tag, inside the returned header record.
                registro.setValor("data", registros);
                
                return registro;
            }
        }
        
        return null;
    }

    /**
     * Insere um comando sql no log offline para executar um update nas estacoes.
     * 
     * @param st
     * @param filialOrigem
     * @param filialDestino
     * @param sql
     * @throws java.sql.SQLException
     */
    public static void insereComandoLog(Statement st, String filialOrigem, String filialDestino, String sql) throws SQLException {
        // The next off_codigo comes from DBUtil.getSequencia for the destination branch, so codes
        // are numbered per destination.
        String sequencia = DBUtil.getSequencia(st, "logoffline", filialDestino);
        
        StringBuilder buf = new StringBuilder("insert into logoffline(fil_codigo, fil_coddestino, off_operacao, off_codigo) values (");
        buf.append(filialOrigem).append(", ");
        buf.append(filialDestino).append(", ");
        // The SQL command is stored as a text literal built by textoDBEscape; origin, destination
        // and sequence go in unquoted.
        buf.append(StringUtil.textoDBEscape(sql)).append(", ");
        buf.append(sequencia).append(") ");

        st.execute(buf.toString());
    }

    /**
     * Retorna se a filial deve ou não receber os dados da central, conforme o campo fil_integrar
     * da tabela filiais_postocoleta.
     * 
     * @param st
     * @param filial
     * @return true se a filial puder receber a integração de dados, false caso contrário
     * @throws java.sql.SQLException
     */
    public static boolean isFilialParaIntegrar(Statement st, String filial) throws SQLException {
        // Returns false without querying when there is no statement or no code, and also when the
        // code matches no row.
        if (st == null || Funcoes.textoVazio(filial)) {
            return false;
        }
        
        StringBuilder buf = new StringBuilder("select fil_integrar from filiais_postocoleta where fil_codigo = ");
        buf.append(filial);
        
        ResultSet rs = null;
        boolean result = false;
        
        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                result = rs.getBoolean("fil_integrar");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }  
        
        return result;
    }
    
    /**
     * Formata o código da requisição com a quantidade de dígitos de tubo da filial e da requisição. Se a base da filial
     * não estiver marcada como agrupada, retorna o código original.
     * 
     * @param filial
     * @param codigo
     * @param st
     * @return
     */
    public static String formataCodigoRequisicao(String filial, String codigo, Statement st) {
        // Uses the tube digit counts from ParametrosGerais.
        return formataCodigoRequisicao(filial, codigo, st, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao());
    }
    
    /**
     * Formata o código da requisição com a quantidade de dígitos de tubo da filial e da requisição. Se a base da filial
     * não estiver marcada como agrupada, retorna o código original.
     * 
     * @param filial
     * @param codigo
     * @param st
     * @param digitosTuboFilial
     * @param digitosTuboRequisicao
     * @return
     */
    public static String formataCodigoRequisicao(String filial, String codigo, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) {
        // An SQLException from the branch lookup is shown through ErrorLogger, and the original
        // code is returned unchanged.
        String retorno = codigo;
        
        try {
            retorno = formataCodigoRequisicao(filial, codigo, st, Variaveis.exportarWebFilial, 
                digitosTuboFilial, digitosTuboRequisicao);
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "IntegracaoUtil (271)");
        }
        
        return retorno;
    }
    
    /**
     * Formata o código da requisição com a quantidade de dígitos de tubo da filial e da requisição. Se a base da filial
     * não estiver marcada como agrupada, retorna o código original.
     * 
     * @param filial
     * @param codigo
     * @param st
     * @param exportarWebFilial
     * @param digitosTuboFilial
     * @param digitosTuboRequisicao
     * @return
     * @throws java.sql.SQLException
     */
    public static String formataCodigoRequisicao(String filial, String codigo, Statement st, boolean exportarWebFilial, int digitosTuboFilial, int digitosTuboRequisicao) throws SQLException {
        String retorno = codigo;

        // All four conditions must hold. Thanks to short-circuit evaluation, isBaseWebAgrupada
        // queries the database only when exportarWebFilial is true. With filial "7", codigo "1234"
        // and digits 3 and 6, the branch padded to 3 is followed by the code padded to 6, 9
        // characters in all.
        if (exportarWebFilial && ExportaWeb.isBaseWebAgrupada(st, filial) &&
                Funcoes.isNumeric(filial) && Funcoes.isNumeric(codigo)) 
        {
            retorno = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero(codigo, digitosTuboRequisicao);
        }

        return retorno;
    }
    
    /**
     * Recebe o xml das integracoes e retorna a sequencia registrada para a filial
     * 
     * @param xml
     * @param filial
     * @return
     */
    public static long parseUltimaIntegracao(String xml, String filial) {
        // Returns 0 when the XML is empty, has no integracoes content, has no entry for the
        // branch, or that entry's sequence isn't numeric. With
        // <integracoes><filial><codigo>7</codigo><sequencia>42</sequencia></filial></integracoes>
        // and filial "7" it returns 42. With filial "07" it returns 0, because the comparison is
        // on text.
        long retorno = 0;
        
        if (!Funcoes.textoVazio(xml)) {
            String integracoes = StringUtil.getValor(xml, TAG_INTEGRACOES);
            if (!Funcoes.textoVazio(integracoes)) {
                String[] filiais = StringUtil.getValores(integracoes, TAG_FILIAL);
                for (String s : filiais) {
                    String codigo = StringUtil.getValor(s, TAG_CODIGO);
                    String sequencia = StringUtil.getValor(s, TAG_SEQUENCIA);
                    
                    // Codes are compared as text, ignoring case, and the first matching entry wins
                    // even if later ones exist.
                    if (codigo.equalsIgnoreCase(filial) && Funcoes.isNumeric(sequencia)) {
                        retorno = Long.parseLong(sequencia);
                        break;
                    }
                }
            }
        }
        
        return retorno;
    }
    
    /**
     * Método responsável por incluir ou alterar no xml a sequência de uma filial
     * 
     * @param xmlAtual
     * @param filial
     * @param novoCodigo
     * @return
     * @throws XMLStringBuilderException
     */
    public static String atualizarXMLUltimaIntegracao(String xmlAtual, String filial, String novoCodigo) throws XMLStringBuilderException {
        // The XML is rebuilt from scratch: every existing entry is copied, the branch's entries
        // get novoCodigo, and if none existed a new entry is appended at the end. Starting from
        // empty XML, filial "7" and "43", the result holds one filial with codigo 7 and sequencia
        // 43.
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_INTEGRACOES);
        
        boolean adicionado = false;
        
        if (!Funcoes.textoVazio(xmlAtual)) {
            String integracoes = StringUtil.getValor(xmlAtual, TAG_INTEGRACOES);
            
            if (!Funcoes.textoVazio(integracoes)) {
                String[] filiais = StringUtil.getValores(integracoes, TAG_FILIAL);
                
                for (String s : filiais) {
                    String codigo = StringUtil.getValor(s, TAG_CODIGO);
                    String sequencia = StringUtil.getValor(s, TAG_SEQUENCIA);
                    
                    xml.abrir(TAG_FILIAL);
                    xml.escrever(TAG_CODIGO, codigo);
                    
                    // Every entry whose code matches gets novoCodigo, so duplicated entries for
                    // one branch all change together.
                    if (codigo.equalsIgnoreCase(filial)) {
                        adicionado = true;
                        xml.escrever(TAG_SEQUENCIA, novoCodigo);
                    } else {
                        xml.escrever(TAG_SEQUENCIA, sequencia);
                    }
                    
                    // The current time is written into every entry, not only the one being
                    // changed.
                    xml.escrever(TAG_DATA_HORA, Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
                    xml.fechar(TAG_FILIAL);
                }
            }
        }
        
        // Only reached with adicionado false, meaning no entry for this branch was found.
        if (!adicionado) {
            xml.abrir(TAG_FILIAL);
            xml.escrever(TAG_CODIGO, filial);
            xml.escrever(TAG_SEQUENCIA, novoCodigo);
            xml.escrever(TAG_DATA_HORA, Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
            xml.fechar(TAG_FILIAL);
        }
        
        xml.fechar(TAG_INTEGRACOES);
        
        return xml.getXML();
    }
    
    /**
     * Método responsável por executar a busca pelas filiais que devem ter suas informações integradas
     * 
     * @param st
     * @return Código das filiais marcadas para integrar
     * @throws java.sql.SQLException
     */
    public static String[] filiaisParaIntegrar(Statement st) throws SQLException {
        // Only branches flagged fil_integrar = true, in code order.
        StringBuilder buf = new StringBuilder();
        buf.append("select fil_codigo from filiais_postocoleta where fil_integrar = true order by fil_codigo");
        
        ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
        ArrayList<String> temp = new ArrayList<String>();
        
        while (rs.next()) {
            temp.add(rs.getString("fil_codigo"));
        }
        
        return temp.toArray(new String[temp.size()]);
    }
    
    /**
     * Pesquisa os arquivos .thw e .rdw da filial no caminho informado
     * 
     * @param tipoIntegracao
     * @param filial
     * @param path
     * @param arquivos
     */
    public static void pesquisaArquivosNaoEnviadosAutomatico(String tipoIntegracao, String filial, String path, ArrayList<String> arquivos) {
        // Adds the matching names to the caller's list without clearing it, then sorts the whole
        // list, so names already in the list are sorted together with the new ones.
        File diretorio = new File(path);
        String[] lista = null;
        
        if (diretorio.isDirectory()) {
            if ((lista = diretorio.list()) != null) {
                
                /**
                 * Descarta arquivos que não pertencem à integração da filial,
                 * como "geral.thw" ou outros nomes quaisquer.
                 */
                for (String s : lista) {
                    // Names shorter than 16 characters are skipped; the sort below takes the last
                    // 16 characters of each name.
                    if (s.length() >= 16) {
                        // A name qualifies when it starts with type + branch padded to 3 and ends
                        // in .thw or .rdw.
                        if ((s.startsWith(tipoIntegracao + Funcoes.preencheZero(filial, 3)) &&
                                s.endsWith(".thw"))
                            || (s.startsWith(tipoIntegracao + Funcoes.preencheZero(filial, 3)) && s.endsWith(".rdw"))) 
                        {
                            arquivos.add(s);
                        }
                    }
                }
            }
        }
        
        /**
         * Ordena a lista
         */
        if (arquivos.size() > 0) {

            /**
             * Os arquivos .rdw têm prioridade; os demais são ordenados pela numeração.
             */
            Collections.sort(arquivos, new Comparator() {
                
                @Override
                public int compare(Object o1, Object o2) {
                    
                    /* Se apenas um dos arquivos termina com .rdw, ele deve ficar
                     * antes do outro
                     */
                    boolean rdw1 = o1.toString().endsWith(".rdw");
                    // .rdw names sort before all others; two names of the same kind fall through
                    // to the numeric comparison.
                    boolean rdw2 = o2.toString().endsWith(".rdw");
                    if (rdw1 != rdw2) {
                        return rdw1 ? -1 : 1;
                    }
                    
                    String primeiro = "";
                    String segundo = "";
                    
                    if (o1 instanceof String) {
                        // Only the last 16 characters of the name are used.
                        primeiro = o1.toString().substring(o1.toString().length() - 16);
                    }
                    
                    if (o2 instanceof String) {
                        segundo = o2.toString().substring(o2.toString().length() - 16);
                    }

                    // Digits 5 to 11 of those 16 characters are compared as numbers. For
                    // F00700000123.thw that is "0000123", i.e. 123. If either slice isn't numeric
                    // the names compare as equal, and Collections.sort, being stable, keeps their
                    // existing order.
                    return ((primeiro.length() > 12 &&
                        Funcoes.isNumeric(primeiro.substring(5, 12)))
                        && (segundo.length() > 12 &&
                        Funcoes.isNumeric(segundo.substring(5, 12))))
                        ? Long.valueOf(primeiro.substring(5, 12)).compareTo(Long.valueOf(segundo.substring(5, 12))) : 0;
                }
            });
        }
    }

    /**
     * Remove os arquivos integrados antigos, mantendo apenas os 1000 últimos,
     * tanto na pasta de arquivos enviados quanto na de importados.
     * 
     * @param filial
     * @param path
     * @param ultimoArquivoRecebido
     * @param ultimoArquivoEnviado 
     * @param isServidor
     */
    public static void removeArquivosAntigosIntegrados(String filial, String path, long ultimoArquivoRecebido, long ultimoArquivoEnviado, boolean isServidor) {
        // Two passes over path + "enviados" and path + "importados". Outside a server, sent files
        // start with "F" and imported ones with "M"; a server reverses this. Only .thi names of
        // the given branch, 16 characters or longer, are considered.
        if (Servidor2.debug) {
            System.out.println("Removendo arquivos enviados já integrados. Últ. Enviado: " + ultimoArquivoEnviado + ", Últ. Recebido: " + ultimoArquivoRecebido);
        }
        
        String pathAux = path + "enviados";
        if (Servidor2.debug) {
            System.out.println("Enviados: " + pathAux);
        }
        
        File diretorio = new File(pathAux);
        String[] lista = null;
        
        if (diretorio.isDirectory()) {
            if ((lista = diretorio.list()) != null) {
                for (String s : lista) {
                    if (Servidor2.debug) {
                        System.out.println("Removendo arquivos enviados: " + s);
                    }
                    
                    // Dentro de enviados podem existir outros arquivos, que são ignorados
                    if (s.length() >= 16) {
                        // The file code is parsed from characters 4 to 11. A matching name whose
                        // slice isn't digits makes Integer.parseInt throw NumberFormatException,
                        // ending the method.
                        if (s.startsWith(((!isServidor) ? "F" : "M") + Funcoes.preencheZero(filial, 3)) && s.endsWith(".thi")) {
                            Integer codigoArquivo = Integer.parseInt(s.substring(4, 12));
                            
                            if (Servidor2.debug) {
                                System.out.println("Código arquivo: " + codigoArquivo + ", limite: " + (ultimoArquivoEnviado - 1000));
                            }
                            
                            // Mantém apenas os 1000 últimos arquivos
                            if (codigoArquivo < (ultimoArquivoEnviado - 1000)) {
                                File arquivo = new File(pathAux + Servidor2.SEPARADOR + s); 
                                if (arquivo.delete()) { 
                                    if (Servidor2.debug) {
                                        System.out.println("Arquivo \"" + s + "\" removido com sucesso."); 
                                    }
                                } else { 
                                    // A failed delete is always printed; success is printed only
                                    // in debug mode.
                                    System.out.println(" O arquivo \"" + s + "\" não pôde ser removido."); 
                                }
                            }
                        }
                    }
                }
            }
        }
        
        if (Servidor2.debug) {
            System.out.println("Removendo arquivos importados já integrados.");
        }
        
        pathAux = path + "importados";
        if (Servidor2.debug) {
            System.out.println("Importados: " + pathAux);
        }
        diretorio = new File(pathAux);
        lista = null;
        
        if (diretorio.isDirectory()) {
            if ((lista = diretorio.list()) != null) {
                for (String s : lista) {
                    if (Servidor2.debug) {
                        System.out.println("Removendo arquivos importados: " + s);
                    }
                    
                    if (s.length() >= 16) {
                        // Imported files use the opposite prefix and are measured against the last
                        // received code instead.
                        if (s.startsWith(((!isServidor) ? "M" : "F") + Funcoes.preencheZero(filial, 3)) && s.endsWith(".thi")) {
                            Integer codigoArquivo = Integer.parseInt(s.substring(4, 12));
                            
                            if (Servidor2.debug) {
                                System.out.println("Código arquivo: " + codigoArquivo + ", limite: " + (ultimoArquivoRecebido - 1000));
                            }
                            
                            // Mantém apenas os 1000 últimos arquivos
                            if (codigoArquivo < (ultimoArquivoRecebido - 1000)) {
                                File arquivo = new File(pathAux + Servidor2.SEPARADOR + s); 
                                if (arquivo.delete()) { 
                                    if (Servidor2.debug) {
                                        System.out.println("Arquivo \"" + s + "\" removido com sucesso."); 
                                    }
                                } else { 
                                    System.out.println(" O arquivo \"" + pathAux + Servidor2.SEPARADOR + s + "\" não pôde ser removido."); 
                                }
                            }
                        } else {
                            if (Servidor2.debug) {
                                System.out.println("O arquivo " + s + " não deve ser removido.");
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Remove os logs antigos da base que já foram integrados
     * 
     * @param filial
     * @param ultimoArquivoEnviado
     * @param isServidor
     * @throws Exception
     */
    public static void removeLogsAntigosIntegrados(String filial, long ultimoArquivoEnviado, boolean isServidor) throws Exception {
        // Deletes exported logs whose file code is below the last sent file minus 1000. For 1500,
        // logs of files 0 to 499 go. A server filters by destination branch, a station by origin
        // branch.
        Statement st = ConexaoTemporaria.getStatement();
        
        long codigoAux = ultimoArquivoEnviado - 1000;
        StringBuilder buf = new StringBuilder();
        buf.append(" delete from logoffline ");
        buf.append("  where off_codigoarquivo < ").append(codigoAux);
        buf.append("    and off_exportado ");
        if (isServidor) {
            buf.append("  and fil_coddestino = ").append(filial);
        } else {
            buf.append("  and fil_codigo = ").append(filial);
        }
        
        int qtde = 0;
        try {
            // The delete runs through ConexaoTemporaria on its own statement and is followed by
            // arquivaSQL. An SQLException is rethrown as a plain Exception carrying the last
            // command text and the database message.
            qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
            ConexaoTemporaria.arquivaSQL();
        } catch (SQLException e) {
            throw new Exception(ConexaoTemporaria.getUltimoComando() + "\n" + e.getMessage());
        }
    }
    
    /**
     * Importa os dados recebidos, para este método, os dados devem estar descompactados
     * 
     * @param registros
     * @param st
     * @param filial
     * @param sequencialArquivo
     * @param progresso
     * @param registroAtual
     * @throws java.lang.Exception
     */
    public static void processaVersao100(Registro[] registros, Statement st, DadosIntegracaoFilial filial, String sequencialArquivo, JProgressBar progresso, Integer registroAtual) throws Exception {
        // Holds the code of the record being replayed so errors can name it. It is cleared after
        // the loop, so failures in the final branch update carry no log code.
        String codigoLogErro = "";

        int contadorComandosExecutados = 0;
        int tamanhoOriginal = registros.length;
        
        // A null start index means the first record. The index is also passed to every
        // IntegracaoException thrown below, so the caller learns where processing stopped.
        if (registroAtual == null) {
            registroAtual = 0;
        }
        
        try {
            // Highest log code seen in the file; it becomes the branch's new value in
            // fil_logintegracaorecebido.
            long ultimo = 0;
            
            if (progresso != null) {
                progresso.setMaximum(registros.length);
                progresso.setValue(0);
            }

            // Obtém controle do usuário que está integrando
            insereOIDUsuarioConectado(1);
            Registro r = null;
            
            // Starts at registroAtual, updating it on each iteration so any exception reports the
            // failing index.
            for (int i=registroAtual; i<registros.length; i++) {
                registroAtual = i;
                r = registros[i];

                String codigoLog = r.getString("codigo");
                codigoLogErro = codigoLog;

                String comando = r.getString("operacao");
                String comandoLowerCase = comando.toLowerCase();

                // The session row gets the record's user and date before its command runs.
                setUsuarioDataIntegracao(r.getString("usuario"), r.getString("datalog"));
                
                // A non-numeric code throws NumberFormatException, which the generic catch below
                // turns into an IntegracaoException.
                if (Long.parseLong(codigoLog) > ultimo) {
                    ultimo = Long.parseLong(codigoLog);
                }

                // && binds tighter than ||, so this branch takes any command containing "insert",
                // or one containing both "update" and "examespardini". The test is a plain
                // substring search over the whole lowercased command, values included.
                if (comandoLowerCase.indexOf("insert") > -1  || 
                    comandoLowerCase.indexOf("update") > -1 && comandoLowerCase.indexOf("examespardini") > -1) {
                    boolean executar = true;
                    String comandoUpdate = "";

                    // Inserts are first checked for an existing row. The INSERT becomes a SELECT
                    // by primary key, except for examerequisicaosituacoes, exportaweb and logsms.
                    // If a row is found, executar turns false and the INSERT is rewritten and run
                    // as an UPDATE instead.
                    if (comandoLowerCase.indexOf("insert") > -1) {
                        try {
                            /**
                             * Converte comando insert para comando select
                             */
                            String select = 
                                IntegracaoUtil.converteInsertParaSelect(st, comando, 
                                    new String[] {"examerequisicaosituacoes", 
                                                  "exportaweb",
                                                  "logsms"});

                            // An empty SELECT (ignored table, no primary key, or a parse failure)
                            // leaves executar true, so the INSERT runs unchanged.
                            if (!Funcoes.textoVazio(select)) {
                                ResultSet rs = null;
                                
                                try {
                                    rs = Servidor2.getConexaoIntegracao(String.valueOf(filial.getCodigo())).executeQuery(st, select);
                                    executar = !rs.next();
                                    
                                    if (!executar) {
                                        /**
                                        * Converte comando insert para update
                                        */
                                        comandoUpdate = IntegracaoUtil.converteInsertParaUpdate(st, 
                                                comando, 
                                                new String[] {"examerequisicaosituacoes", 
                                                   "exportaweb"});

                                        // An empty UPDATE, for example when every column is part
                                        // of the key, runs nothing, but the record still counts as
                                        // executed below.
                                        if (!Funcoes.textoVazio(comandoUpdate)) {
                                            Servidor2.getConexaoIntegracao(String.valueOf(filial.getCodigo())).executeUpdate(st, new StringBuilder(comandoUpdate));
                                        }
                                    }
                                } finally {
                                    rs.close();
                                }
                            }
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                            if (!executar) {
                                st.execute("rollback;");
                                throw ex;
                            }
                        }
                    }
                    
                    
                    // The command runs when no existing row was found, or whenever it mentions
                    // usuariomensagem, even after being applied as an UPDATE.
                    if ((executar || comandoLowerCase.indexOf("usuariomensagem") > -1)) {
                        // For examesdb commands, the text after the <ds_exame> marker up to
                        // </ds_exame> is passed through tratarUnicode and put back. Only the first
                        // occurrence is handled.
                        if (comandoLowerCase.indexOf("examesdb") > -1) {
                            StringBuilder buf = new StringBuilder(comando);
                            
                            if (buf.indexOf("<ds_exame>") > -1) {
                                int posicaoInicial = buf.indexOf("<ds_exame>");
                                int posicaoFinal = buf.indexOf("</ds_exame>");

                                String paraCorrigir = buf.substring(posicaoInicial + 9, posicaoFinal);

                                paraCorrigir = StringUtil.tratarUnicode(paraCorrigir, true);

                                buf.delete(posicaoInicial + 9, posicaoFinal);
                                buf.insert(posicaoInicial + 9, paraCorrigir);

                                comando = buf.toString();
                            }
                            
                            buf = new StringBuilder(comando);
                            
                            // The buffer is rebuilt from the already corrected command, so the
                            // valorRef correction sees the ds_exame result.
                            if (buf.indexOf("<valorRef>") > -1) {
                                int posicaoInicial = buf.indexOf("<valorRef>");
                                int posicaoFinal = buf.indexOf("</valorRef>");

                                String paraCorrigir = buf.substring(posicaoInicial + 9, posicaoFinal);

                                paraCorrigir = StringUtil.tratarUnicode(paraCorrigir, true);

                                buf.delete(posicaoInicial + 9, posicaoFinal);
                                buf.insert(posicaoInicial + 9, paraCorrigir);

                                comando = buf.toString();
                            }
                            
                            buf.setLength(0);
                            buf.trimToSize();
                            buf = null;
                        }
                        
                        // For examespardini the superexame tag is searched without regard to case,
                        // and its content is converted one character at a time.
                        if (comandoLowerCase.indexOf("examespardini") > -1) {
                            StringBuilder buf = new StringBuilder(comando);
                            
                            if (buf.toString().toLowerCase().indexOf("<superexame>") > -1) {
                                int posicaoInicial = buf.toString().toLowerCase().indexOf("<superexame>");
                                int posicaoFinal = buf.toString().toLowerCase().indexOf("</superexame>");

                                String paraCorrigir = buf.substring(posicaoInicial + "<superexame>".length(), posicaoFinal);
                                String novoTexto = "";
                                
                                for (char c : paraCorrigir.toCharArray()) {
                                    novoTexto += StringUtil.tratarUnicode(c, true);
                                }

                                buf.delete(posicaoInicial + "<superexame>".length(), posicaoFinal);
                                buf.insert(posicaoInicial + "<superexame>".length(), novoTexto);

                                comando = buf.toString();
                            }
                            
                            buf.setLength(0);
                            buf.trimToSize();
                            buf = null;
                        }
                        
                        // examesalvaro commands get the same per-character conversion inside the
                        // first valor_referencia tag.
                        if (comandoLowerCase.indexOf("examesalvaro") > -1) {
                            StringBuilder buf = new StringBuilder(comando);
                            
                            if (buf.indexOf("<valor_referencia>") > -1) {
                                int posicaoInicial = buf.indexOf("<valor_referencia>");
                                int posicaoFinal = buf.indexOf("</valor_referencia>");

                                String paraCorrigir = 
                                    buf.substring(posicaoInicial + 17, posicaoFinal);
                                
                                String novoTexto = "";
                                for (char c : paraCorrigir.toCharArray()) {
                                    novoTexto += StringUtil.tratarUnicode(c, true);
                                }

                                buf.delete(posicaoInicial + 17, posicaoFinal);
                                buf.insert(posicaoInicial + 17, novoTexto);

                                comando = buf.toString();
                            }
                            
                            buf.setLength(0);
                            buf.trimToSize();
                            buf = null;
                        }
                        
                        comandoLowerCase = null;

                        if (Servidor2.debug) {
                            System.out.println(comando);
                        }
                        
                        // On any failure the statement rolls back. Errors whose message contains
                        // "duplicate key value" are then swallowed and the record still counts as
                        // executed; all other errors propagate.
                        try {
                            Servidor2.getConexaoIntegracao(String.valueOf(filial.getCodigo())).executeUpdate(Variaveis.filialPadrao, st, comando, true);
                        } catch (Exception sqle) {
                            st.execute("rollback;");
                            String mensagem = sqle.getMessage();
                            if (!mensagem.contains("duplicate key value")) {
                                throw sqle;
                            }
                        }
                        
                        contadorComandosExecutados++;
                    } else {
                        // An insert already applied as an UPDATE counts as executed without
                        // running the INSERT.
                        contadorComandosExecutados++;
                    }
                } else {
                    // All other commands, such as deletes or updates not mentioning examespardini,
                    // run directly. Their errors go straight to the outer catch.
                    comandoLowerCase = null;

                    if (Servidor2.debug) {
                        System.out.println(comando);
                    }

                    Servidor2.getConexaoIntegracao(String.valueOf(filial.getCodigo())).executeUpdate(Variaveis.filialPadrao, st, comando, true);
                    contadorComandosExecutados++;
                }
                
                comando = null;
                
                if (progresso != null) {
                    progresso.setValue(progresso.getValue() + 1);
                }
                
                // Fixed pause after every record, successful or not, as long as no exception ended
                // the loop.
                Thread.sleep(TEMPO_AGUARDAR_ENTRE_COMANDO);
            }

            // Se passou por todos os registros e não conseguiu executar a quantidade de
            // comandos enviados, lança uma exception.
            if (contadorComandosExecutados != tamanhoOriginal) {
                // Each completed iteration adds exactly one to the counter, whichever branch ran.
                // The total must equal the full record count before the branch's counters are
                // advanced.
                throw new IntegracaoException(
                        registroAtual,
                        "Nem todos os registros do arquivo puderam ser processados. QTDE REGISTROS: " + registros.length + 
                        " QTDE PROCESSADOS: " + contadorComandosExecutados, null, true);
            }
            
            codigoLogErro = null;
            
            // Atualiza a filial
            StringBuilder buf = new StringBuilder();
            // Reads the stored received-file XML so the database value can be checked against the
            // in-memory branch data.
            buf.append("select fil_integracaorecebida from filiais_postocoleta where fil_codigo = ").append(filial.getCodigo());
            
            ResultSet rs = Servidor2.getConexaoIntegracao(String.valueOf(filial)).executeQuery(st, buf.toString());
            Long ultimoRecebido = new Long(0);

            if (rs.next()) {
                ultimoRecebido = parseUltimaIntegracao(rs.getString("fil_integracaorecebida"), String.valueOf(filial.getCodigo()));
            }

            // Valida se não há intervalo entre o último arquivo recebido e o arquivo atual
            if (!Funcoes.isNumeric(sequencialArquivo) || 
                filial.getUltimaIntegracaoRecebida() != ultimoRecebido.longValue() || (ultimoRecebido.longValue() != (Long.parseLong(sequencialArquivo) - 1))) {
                // Throws unless the file sequence is numeric, the branch object's last received
                // file equals the stored one, and the stored one is exactly the file minus one.
                // With 41 stored and in memory, file "42" passes; file "43", or 40 in memory,
                // fails.
                throw new IntegracaoException(registroAtual, "Não foi possível atualizar o registro do último arquivo recebido. ÚLTIMO ARQUIVO RECEBIDO: " + filial.getUltimaIntegracaoRecebida() + "- ARQUIVO ATUAL: " + sequencialArquivo, null, false);
            }

            // Both XMLs are rebuilt from the branch object's copies, not from the column just
            // read, with the file sequence and the highest log code.
            String novoXMLIntegracaoRecebida = atualizarXMLUltimaIntegracao(filial.getXmlUltimaIntegracaoRecebida(), String.valueOf(filial.getCodigo()), String.valueOf(sequencialArquivo));
            String novoXMLLogIntegracaoRecebida = atualizarXMLUltimaIntegracao(filial.getXmlUltimoLogIntegracaoRecebido(), String.valueOf(filial.getCodigo()), String.valueOf(ultimo));
            
            // The in-memory branch is updated with the same values written to filiais_postocoleta
            // below.
            filial.setUtimaIntegracaoRecebida(Long.parseLong(sequencialArquivo));
            filial.setUltimoLogIntegracaoRecebido(ultimo);
            filial.setXmlUltimaIntegracaoRecebida(novoXMLIntegracaoRecebida);
            filial.setXmlUltimoLogIntegracaoRecebido(novoXMLLogIntegracaoRecebida);

            buf.setLength(0);
            // The rebuilt XML strings are embedded between apostrophes in the UPDATE.
            buf.append("update filiais_postocoleta set fil_integracaorecebida = '").append(novoXMLIntegracaoRecebida).append("'");
            buf.append(", fil_logintegracaorecebido = '").append(novoXMLLogIntegracaoRecebida).append("'");
            buf.append(" where fil_codigo = ").append(filial.getCodigo());
            
            Servidor2.getConexaoIntegracao(String.valueOf(filial.getCodigo())).executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
        } catch(SQLException ex) {
           if (Servidor2.debug) {
               ex.printStackTrace();
           }
           
           throw new IntegracaoException(registroAtual, ex.getMessage() + (codigoLogErro != null ? ("\nLog:" + codigoLogErro) : ""), ex.getSQLState(), true);
        } catch(Exception ex) {
            if (Servidor2.debug) {
                ex.printStackTrace();
            }
            
            throw new IntegracaoException(registroAtual, ex.getMessage() + (codigoLogErro != null ? ("\nLog:" + codigoLogErro) : ""), null, false);
        } finally {
            try {
                removeOIDUsuarioConectado();
            } catch (Exception ieus) {}
        }
    }
    
    /**
     * Insere uma sessão própria para o usuário logado
     * 
     * @param filial
     * @throws Exception
     */
    private static void insereOIDUsuarioConectado(Integer filial) throws Exception {
        // The row is keyed by pg_backend_pid(), the PostgreSQL process id of ConexaoTemporaria's
        // connection. It is inserted only when the count is 0, so repeated calls never duplicate
        // it.
        StringBuilder buf = new StringBuilder();
        buf.append("select count(*) as qtde from usuarioconectado ");
        buf.append("where usc_oid = pg_backend_pid()");
        
        Statement st = ConexaoTemporaria.getStatement();
        
        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            
            if (rs.next()) 
            {
                if (rs.getInt("qtde") == 0) 
                {
                    buf.setLength(0);
                    buf.append(" insert into usuarioconectado ");
                    buf.append(" (usc_oid, usc_filial) ");
                    buf.append(" values (");
                    buf.append(" pg_backend_pid()");
                    buf.append(" ,").append(filial);
                    buf.append(" ) ");

                    // After a successful insert, arquivaSQL is called. On an SQLException,
                    // anulaSQL is tried and its own failure ignored, and the statement is always
                    // closed.
                    ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
                    ConexaoTemporaria.arquivaSQL();
                }
            }
        } catch (SQLException e) {
            try { ConexaoTemporaria.anulaSQL(); } catch (Exception e1) {}
            throw new Exception("Não foi possível inserir informações do usuário gerador de integração.\n" + e.getMessage());
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
    }
    
    /**
     * Remove a sessão do usuário logado
     * 
     * @throws Exception
     */
    private static void removeOIDUsuarioConectado() throws Exception {
        // Removes the row for the current backend process. Deleting when no row exists affects 0
        // rows and is not an error.
        StringBuilder buf = new StringBuilder();
        buf.append(" delete from usuarioconectado ");
        buf.append("  where usc_oid = pg_backend_pid() ");
        
        Statement st = ConexaoTemporaria.getStatement();
        
        try {
            ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
            ConexaoTemporaria.arquivaSQL();
        } catch (SQLException e) {
            try { ConexaoTemporaria.anulaSQL(); } catch (Exception e1) {}
            throw new Exception("Não foi possível remover informações do usuário gerador de integração.\n" + e.getMessage());
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
    }
    
    /**
     * Grava na sessão ativa o usuário que deu origem ao comando sql
     * e data e hora em que foi gerado
     * 
     * @param usuario
     * @param dataHora
     * @throws Exception
     */
    private static void setUsuarioDataIntegracao(String usuario, String dataHora) throws Exception {
        // Skipped only when both values are empty. String.valueOf turns a null into the text
        // "null", which is then stored. Apostrophes are doubled so the values fit inside the SQL
        // literals.
        if (!Funcoes.textoVazio(usuario) || !Funcoes.textoVazio(dataHora)) {
           StringBuilder buf = new StringBuilder();
           buf.append(" update usuarioconectado ");
           buf.append("    set usc_login = '").append(String.valueOf(usuario).replace("'", "''")).append("' ");
           buf.append("       ,usc_datahora = '").append(String.valueOf(dataHora).replace("'", "''")).append("' ");
           buf.append("  where usc_oid = pg_backend_pid() ");

           Statement st = ConexaoTemporaria.getStatement();
           
           try {
                ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
            } catch (SQLException e) {
                throw new Exception("Não foi possível atualizar informações do usuário gerador de integração.\n" + e.getMessage());
            } finally {
                ConexaoTemporaria.fecharStatement(st);
            }
        }
    }
    
    /**
     * Gera a lista dos arquivos para serem processados pela integração.
     * 
     * @param tipoIntegracao
     * @param filial
     * @param caminho
     * @param ultimaIntegracaoRecebida
     * @param renomearArquivos
     * @param bufferLog
     * @param charset
     * @return
     */
    public static ArrayList<String> selecionarArquivosParaImportar(
            String tipoIntegracao,
            String filial, 
            String caminho, 
            long ultimaIntegracaoRecebida, 
            boolean renomearArquivos, 
            BufferedWriter bufferLog,
            String charset) 
    {
        // The comparator puts .rdw and .rdi names first and orders the rest by the sequence
        // digits. It never returns 0, so two preferential names, or two names with the same
        // sequence, are both kept in the set.
        TreeSet<String> retornoOrdenado = new TreeSet<String>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (Servidor2.debug) {
                    System.out.println(o1.toString() + "  " + o2.toString());
                }
                
                boolean isArquivo1Preferencial = o1.toString().toUpperCase().endsWith(".RDW") || o1.toString().toUpperCase().endsWith(".RDI");
                boolean isArquivo2Preferencial = o2.toString().toUpperCase().endsWith(".RDW") || o2.toString().toUpperCase().endsWith(".RDI");
                
                // Two preferential names always answer -1, so among themselves they keep no
                // particular numeric order.
                if (isArquivo1Preferencial && isArquivo2Preferencial) {
                    return -1;
                }
                
                if (isArquivo1Preferencial && !isArquivo2Preferencial) {
                    return -1;
                }
                
                if (!isArquivo1Preferencial && isArquivo2Preferencial) {
                    return 1;
                }
                
                String primeiro = "";
                String segundo = "";
                
                if (o1 instanceof String) {
                    primeiro = o1.toString();
                }
                
                if (o2 instanceof String) {
                    segundo = o2.toString();
                }
                
                /**
                 * Compara somente a numeração (sequência) contida no nome do arquivo.
                 */
                String numeracaoPrimeiro = primeiro.substring(5, 12);
                String numeracaoSegundo = segundo.substring(5, 12);

                // Returns 1 only when both slices are numeric and the first is greater; otherwise
                // -1. For example, 0000124 against 0000123 places the first name after the second.
                return ((primeiro.length() > 12 && Funcoes.isNumeric(numeracaoPrimeiro)) &&
                    (segundo.length() > 12 && Funcoes.isNumeric(numeracaoSegundo)) &&
                    (Long.parseLong(numeracaoPrimeiro) > Long.parseLong(numeracaoSegundo))) ? 1 : -1;
            }
        });
        
        File diretorio = new File(caminho);
        
        boolean renomearTHW = false;
        
        if (diretorio.isDirectory()) {
            String[] arquivos = diretorio.list();
            
            Servidor2.mensagemLog("Pesquisando em " + arquivos.length + " arquivo(s)", true, filial);

            for (String a : arquivos) {
                // While renomearTHW is false, the question is shown again for each .thw name. Once
                // it is answered with 0, every later .thw name is renamed without asking.
                if (renomearArquivos) {
                    /**
                     * Converte os arquivos online para offline.
                     */
                    if (a.toUpperCase().endsWith(".THW") && !renomearTHW) {
                        renomearTHW = Funcoes.mensagem(null, "Alguns arquivos de importação online foram encontrados, deseja renomeá-los para a importação?", 4) == 0;
                    }

                    if (a.toUpperCase().endsWith(".THW") && renomearTHW) {
                        Servidor2.mensagemLog("Renomeando arquivo " + a, true, filial);
                        File f1 = new File(caminho + (caminho.endsWith("/") ? "" : "/") + a);
                        // Dropping the last three characters keeps the dot, so X.thw becomes
                        // X.thi. After a successful rename the new name is used for the checks
                        // below, so it is accepted as .THI.
                        File f2 = new File(caminho + (caminho.endsWith("/") ? "" : "/") + a.substring(0, a.length() - 3) + "thi");
                        System.gc();
                        if (f1.renameTo(f2)) {
                            a = f2.getName();
                        }
                    }
                }

                /**
                 * Verifica arquivos de inserção e alteração.
                 */
                boolean isPreferencial = (a.toUpperCase().endsWith(".RDW") || a.toUpperCase().endsWith(".RDI"));
                
                // Accepted: .thi files, .thw files that already contain </integracao>, and
                // preferential .rdw or .rdi files. A .thw still being written is left out.
                if (a.toUpperCase().endsWith(".THI") || 
                    (a.toUpperCase().endsWith(".THW") && 
                     isArquivoCompleto(caminho, a, charset)) || isPreferencial) 
                {
                    // For F00700000123.thi, copia is "007" (characters 1 to 3) and lote is
                    // "0000123". Names of 12 characters or less get empty strings.
                    String copia = (a.length() > 12 ? a.substring(1, 4) : "");
                    String lote = (a.length() > 12 ? a.substring(5, 12) : "");
                    
                    /**
                     * Arquivos preferenciais (rdw ou rdi) são sempre adicionados
                     */
                    if (isPreferencial && 
                            a.startsWith(tipoIntegracao) && 
                            Funcoes.isNumeric(copia) && 
                            Integer.parseInt(copia) == Integer.parseInt(filial)) 
                    {
                        // Preferential files are added without comparing their sequence with the
                        // last received file.
                        Servidor2.mensagemLog("Adicionando arquivo " + a + " para importacao", true, filial);
                        retornoOrdenado.add(a);
                    }
                    else if (a.startsWith(tipoIntegracao) && 
                            Funcoes.isNumeric(copia) && 
                            Funcoes.isNumeric(lote) && 
                            Integer.parseInt(copia) == Integer.parseInt(filial)) 
                    {
                        // Only sequences above the last received one are imported. Older or equal
                        // ones are moved to importados by Servidor2.moveArquivo, and a failed move
                        // is only logged.
                        if (Long.parseLong(lote) > ultimaIntegracaoRecebida) {
                            Servidor2.mensagemLog("Adicionando arquivo " + a + " para importacao", true, filial);
                            retornoOrdenado.add(a);
                        } else {
                            Servidor2.mensagemLog("Movendo arquivo " + a + " para importados", true, filial);
                            try {
                                Servidor2.moveArquivo(a, caminho);
                            } catch (Exception e) {
                                Servidor2.mensagemLog("Não foi possível mover arquivo " + a + " para pasta importado.", false, filial);
                            }
                        }
                    } else {
                        // Wrong type, a non-numeric part or another branch's code lands here and
                        // is logged with the values compared.
                        Servidor2.mensagemLog(a + " rejeitado para importacao (tipo:" + tipoIntegracao + ", copia:" + copia + ", lote:" + lote + ", filial:" + filial + ", ultima:" + ultimaIntegracaoRecebida + ")", true, filial);
                    }
                }
                else {
                    if (a.toUpperCase().endsWith(".THW")) {
                        Servidor2.mensagemLog(a + " rejeitado para importacao pois nao esta completo", true, filial);
                    }
                }
            }
        }

        // The list follows the TreeSet order set by the comparator.
        return new ArrayList<String>(retornoOrdenado);
    }
    
    /**
     * Verifica se o conteúdo do arquivo online contém a TAG </integracao>, para
     * importar apenas os arquivos que estão com todo o conteúdo gravado.
     * 
     * @param path
     * @param nomeArquivo
     * @param charset
     * @return 
     */
    private static boolean isArquivoCompleto(String path, String nomeArquivo, String charset) {
        // Loads the whole file into a byte array sized by its length and decodes it with the given
        // charset, or the platform default when the charset is empty. Any exception, such as an
        // unknown charset, returns false.
        FileInputStream fis = null;
        
        try {
            File arquivo = new File(path + (path.endsWith("/") ? "" : "/") + nomeArquivo);
            if (arquivo != null && arquivo.exists()) {
                
                fis = new FileInputStream(arquivo);
               
                if (fis != null) {
                    byte[] b = new byte[(int) arquivo.length()];
                    fis.read(b);
                    
                    String conteudo = null;
                    if (Funcoes.textoVazio(charset)) {
                        conteudo = new String(b);
                    } else {
                        conteudo = new String(b, charset);
                    }
                    
                    // Completeness means the closing integracao tag appears anywhere in the
                    // decoded text.
                    return (conteudo.indexOf("</integracao>") >= 0);
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return false;
    }
    
    /**
     * Transforma um statement INSERT em um statement SELECT
     * 
     * @param st
     * @param sql
     * @param tabelasParaIgnorar
     * @return
     */
    public static String converteInsertParaSelect(Statement st, String sql, String[] tabelasParaIgnorar) {
        // The INSERT is split by position. For "insert into exames (ex_codigo, ex_nome) values (5,
        // 'A, B');" the table is "exames", the fields are "ex_codigo, ex_nome" and the values are
        // "5, 'A, B'".
        String comando = sql.trim();

        comando = comando.trim();
        
        if (comando.endsWith(";")) {
            comando = comando.substring(0, comando.length() - 1);
        }

        // The table name runs from one character after INTO up to the first "(" in the command,
        // then is trimmed.
        String tabela = comando.substring(
                comando.toUpperCase().indexOf("INTO") + "into".length() + 1, 
                comando.toUpperCase().indexOf("(")).trim();

        String campos = comando.substring(comando.toUpperCase().indexOf("("), 
                comando.toUpperCase().indexOf("VALUES") - 1);

        String valores = comando.substring(comando.toUpperCase().indexOf("VALUES") + "VALUES".length() + 1);
        
        // Ignored tables return "" before any database lookup.
        if (ArraysUtil.indice(tabelasParaIgnorar, tabela) > -1) {
            return "";
        }
        
        campos = campos.trim();
        
        if (campos.startsWith("(")) {
            campos = campos.substring(1);
        }
        
        if (campos.endsWith(")")) {
            campos = campos.substring(0, campos.length() - 1);
        }

        valores = valores.trim();
        
        if (valores.startsWith("(")) {
            valores = valores.substring(1);
        }
        
        if (valores.endsWith(")")) {
            valores = valores.substring(0, valores.length() - 1);
        }

        // Field names are split on every comma, while values are split by interpretaValores, which
        // ignores commas inside quotes. Fewer values than fields throws
        // ArrayIndexOutOfBoundsException, which propagates since it is raised outside the try.
        String[] campo = campos.split(",");

        String[] valor = IntegracaoUtil.interpretaValores(valores);
        
        Map<String, String> map = new HashMap<String, String>();

        for (int i=0; i<campo.length; i++) {
            map.put(campo[i].trim(), valor[i].trim());
        }

        try {
            // Primary key columns come from DBUtil.pegaColunasPK. No key returns "", and any
            // exception in this block also yields "".
            String[] pk = DBUtil.pegaColunasPK(st, tabela);

            if (pk.length <= 0) {
                return "";
            }

            StringBuilder select = new StringBuilder("select * from ");
            select.append(tabela);
            
            boolean chaveInserida = false;
            
            // Each key column present in the INSERT becomes an equality with the INSERT's literal
            // value. The example above gives "select * from exames where ex_codigo = 5".
            for (int i=0; i<pk.length; i++) {
                if (map.get(pk[i].trim()) != null) {
                    chaveInserida = true;
                    
                    if (select.indexOf("where") < 0) {
                        select.append(" where ");
                    } else {
                        select.append(" and ");
                    }

                    select.append(pk[i].trim()).append(" = ").append(map.get(pk[i].trim()));
                }
            }

            // With no key column in the INSERT, "limit 0" makes the SELECT return no rows, so
            // processaVersao100 runs the INSERT.
            if (!chaveInserida) {
                select.append(" limit 0 ");
            }
            
            return select.toString();
        } catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Transforma um statement INSERT em um statement UPDATE
     * 
     * @param st
     * @param sql
     * @param tabelasParaIgnorar
     * @return
     */
    public static String converteInsertParaUpdate(Statement st, String sql, String[] tabelasParaIgnorar) {
        // Parses the INSERT exactly like converteInsertParaSelect: table after INTO, fields inside
        // the first parentheses, values after VALUES.
        String comando = sql.trim();

        comando = comando.trim();
        
        if (comando.endsWith(";")) {
            comando = comando.substring(0, comando.length() - 1);
        }
        
        String tabela = comando.substring(comando.toUpperCase().indexOf("INTO") + "into".length() + 1, comando.toUpperCase().indexOf("(")).trim();
        String campos = comando.substring(comando.toUpperCase().indexOf("("), comando.toUpperCase().indexOf("VALUES") - 1);
        String valores = comando.substring(comando.toUpperCase().indexOf("VALUES") + "VALUES".length() + 1);
        
        if (ArraysUtil.indice(tabelasParaIgnorar, tabela) > -1) {
            return "";
        }
        
        campos = campos.trim();
        if (campos.startsWith("(")) {
            campos = campos.substring(1);
        }
        if (campos.endsWith(")")) {
            campos = campos.substring(0, campos.length() - 1);
        }

        valores = valores.trim();
        if (valores.startsWith("(")) {
            valores = valores.substring(1);
        }
        if (valores.endsWith(")")) {
            valores = valores.substring(0, valores.length() - 1);
        }

        String[] campo = campos.split(",");
        
        String[] valor = IntegracaoUtil.interpretaValores(valores);
        
        Map<String, String> map = new HashMap<String, String>();

        for (int i=0; i<campo.length; i++) {
            map.put(campo[i].trim(), valor[i].trim());
        }

        try {
            String[] pk = DBUtil.pegaColunasPK(st, tabela);

            if (pk.length <= 0) {
                return "";
            }
            
            // When the key columns are as many as the fields or more, no column is left for SET
            // and "" is returned.
            if (pk.length >= campo.length) {
                return "";
            }

            StringBuilder update = new StringBuilder();
            update.append("update ").append(tabela).append(" set ");

            boolean campoInserido = false;

            // Every non-key field becomes "field = value" using the INSERT's literal. The earlier
            // example gives "update exames set  ex_nome = 'A, B' where ex_codigo = 5", the double
            // space coming from the untrimmed field name.
            for (int i=0; i<campo.length; i++) {
                boolean isPk = false;
                for (int j=0; j<pk.length; j++) {
                    if (campo[i].trim().equals(pk[j].trim())) {
                        isPk = true;
                    }
                }
                
                if (!isPk) {
                    if (campoInserido) {
                        update.append(", ");
                    }

                    update.append(campo[i]).append(" = ").append(map.get(campo[i].trim()));
                    isPk = false;

                    campoInserido = true;
                }
            }
            
            boolean chaveInserida = false;

            for (int i=0; i<pk.length; i++) {
                if (map.get(pk[i].trim()) != null) {
                    chaveInserida = true;
                    
                    if (update.indexOf("where") < 0) {
                        update.append(" where ");
                    } else {
                        update.append(" and ");
                    }

                    update.append(pk[i].trim()).append(" = ").append(map.get(pk[i].trim()));
                }
            }
            
            // An UPDATE without a key condition is never returned: the exception is caught just
            // below and "" comes back instead.
            if (!chaveInserida) {
                throw new Exception("Não foi possível gerar o comando de UPDATE utilizando o INSERT.\nComando original = \"" + sql + "\".");
            }
            
            return update.toString();
        } catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Recebe um texto e quebra a lista de valores pelas vírgulas, ignorando
     * as vírgulas que estiverem dentro de apóstrofos
     * 
     * @param valores O bloco da cláusula VALUES de um INSERT
     * @return Um array de strings com os valores separados
     */
    private static String[] interpretaValores(String valores) {
        // Splits on commas outside apostrophes. "5, 'A, B', null" gives ["5", "'A, B'", "null"]. A
        // doubled apostrophe such as 'it''s' toggles twice and stays balanced. Empty input returns
        // one empty element.
        StringBuilder tmp = new StringBuilder();
        ArrayList<String> retorno = new ArrayList<String>();
        boolean aspasAberta = false;
        
        for (char c : valores.toCharArray()) {
            if (c == ',' && !aspasAberta) {
                retorno.add(tmp.toString().trim());
                tmp.setLength(0);
            } else if (c == '\'' && !aspasAberta) {
                aspasAberta = true;
                tmp.append(c);
            } else if (c == '\'' && aspasAberta) {
                aspasAberta = false;
                tmp.append(c);
            } else {
                tmp.append(c);
            }
        }

        // The text after the last comma is always added, so the element count is the number of
        // separating commas plus one.
        retorno.add(tmp.toString().trim());

        return retorno.toArray(new String[retorno.size()]);
    }
    
    /**
     * Move arquivo de um path para o outro conforme o parametro
     * 
     * @param arquivo
     * @param nomeDirImportados
     * @param bufferLog
     * @return
     */
    public static boolean moveArquivo(String arquivo, String nomeDirImportados, BufferedWriter bufferLog) {
        // Both paths are built on Variaveis.estacaoPathIntegracao, with the target inside the
        // nomeDirImportados subfolder. An existing target is deleted first. The result is what
        // renameTo returns, and any exception gives false.
        try {
           File f = new File(Variaveis.estacaoPathIntegracao + arquivo); 
           File f2 = new File(Variaveis.estacaoPathIntegracao + nomeDirImportados + "/" + arquivo);
           
           Servidor2.mensagemLog("Movendo arquivo " + f.getAbsolutePath() + " para " + f2.getAbsolutePath(), true, null);
           
           if (f2.exists() || f2.getAbsoluteFile().exists()) {
               Servidor2.mensagemLog("Arquivo sendo excluido, pois já existe: " + f2.getName(), true, null);
               f2.delete();
           }
           
           System.gc();
           return f.renameTo(f2);
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Carrega o parametro cliente
     * 
     * @param st
     * @return
     */
    public static String carregarParCliente(Statement st) throws SQLException {
        // Returns par_cliente from the first row of parametros, or "" when the table is empty.
        String sql = "select par_cliente from parametros";
        ResultSet rs = st.executeQuery("select par_cliente from parametros");
        String parCliente = "";

        if (rs.next()) {
            parCliente = rs.getString("par_cliente");
        }
        
        rs.close();
        
        return parCliente;
    }
}
