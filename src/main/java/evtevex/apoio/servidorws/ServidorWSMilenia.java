/*
 * Answers XML commands from remote clients, each identified by a branch and an agreement.
 * executaComando checks a hash of the operation element and, for most operations, a key that
 * encodes a three-digit branch and a five-digit agreement code. It then dispatches by operation
 * name to one private handler, which queries or updates the database through the shared conexao,
 * builds a parametros element with XMLStringBuilder and passes it to montaXmlRetorno to be wrapped
 * and hashed. List handlers send whole tables on a first connection and otherwise only the pending
 * changes that getOperacao drains from exportaapoio. Writing handlers commit with arquivaSQL or
 * roll back with anulaSQL.
 */
package evtevex.apoio.servidorws;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import evtevex.apoio.util.Util;
import java.math.BigDecimal;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import java.util.Calendar;
import java.util.Date;
import evtevex.laboratorio.digitacao.Resultado;
import java.sql.PreparedStatement;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
import evtevex.util.ImagemUtils;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import org.apache.commons.codec.binary.Base64;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;
import java.security.NoSuchAlgorithmException;

public class ServidorWSMilenia implements IServidorWS {
    /**
     * Element names, type names and format patterns shared by the handlers. Every answer has the
     * same shape: one parametros element holding parametro elements, each with nome, tipo and
     * valor children, built with these names and then wrapped by montaXmlRetorno.
     */
    public static final String HH_MM_SS = "HH:mm:ss";
    public static final String MM_DD_YYYY = "MM/dd/yyyy";
    public static final String HH_MM = "HH:MM";
    public static final String FALSE = "false";
    public static final String PARAMETRO = "parametro";
    public static final String PARAMETROS = "parametros";
    public static final String TRUE = "true";
    public static final String BOOLEAN = "boolean";
    public static final String TEXTO = "texto";
    public static final String NUMERO = "numero";
    public static final String NOME = "nome";
    public static final String TIPO = "tipo";
    public static final String HH_MM1 = "HH:mm";

    /**
     * Writer used by escreverLog. It stays null when the constructor cannot open the file, and
     * escreverLog then does nothing, so a missing log never stops a command from being answered.
     */
    BufferedWriter log = null;
    
    /**
     * Single database wrapper shared by every handler. Statements and prepared statements come
     * from it, commits and rollbacks go through arquivaSQL and anulaSQL, and executaComando calls
     * shutdown on it once a command has produced its answer or has been refused.
     */
    Conexao conexao = null;

    /**
     * Supplies the simple-cost value that both lot-creation versions append as the last column of
     * each examerequisicao insert.
     */
    private RequisicaoService requisicaoService = new RequisicaoService();

    /**
     * Client code read from parametros.par_cliente at startup. It is -1 when that column is null
     * or not exactly 100 characters long. getCodigoCliente returns StringUtil.encriptar of it, and
     * getFiliais and validaConvenio compare the client's text against that same encrypted form by
     * exact string equality.
     */
    private long codigoCliente;
    /**
     * Settings loaded once by carregaParametros; no handler changes them, and getParametrosGerais
     * only echoes them back to the client as boolean parameters.
     */
    private boolean upperCase, buscaCPF, ordenarSetor, needConferencia;
    /**
     * Phone mask taken from par_mascarafone; a null column becomes an empty string when the
     * parametros row exists.
     */
    private String mascaraFone;
    /**
     * Layout code sent as the layout parameter of getParametrosGerais. xmlExameVersao1_0 declares
     * a local variable with the same name for the agreement's own apoio layout, which hides this
     * field inside that method.
     */
    private int layCodigo;
    /**
     * Dosage flag loaded with the others and sent only as the obrigaDosagem parameter of
     * getParametrosGerais.
     */
    private boolean obrigaDosagem;
    /**
     * Path of the image file served by getImagemSuporte. An empty path makes that operation answer
     * with an empty value instead of failing.
     */
    private String imagemSuporte = "";
    /**
     * Construtor da classe apenas para receber o caminho do banco de dados e abrir a conexão
     * 
     * @param caminhoBanco
     */
    public ServidorWSMilenia(String caminhoBanco, String imagemSuporte) {
        // new FileWriter without the append flag truncates an existing file, so each new instance
        // starts a fresh log. An open failure is only printed and leaves log null, which
        // escreverLog tolerates.
        try {
			log = new BufferedWriter(new FileWriter("/var/log/ServidorApoioEvtevexMilenia.log"));
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// The connection has to exist before carregaParametros and the global parameter load below
    	// run, because both query through it.
    	conexao = new Conexao(caminhoBanco);
        carregaParametros();
        Statement st = conexao.getStatement();
        // Global parameters come from the same database. getRequisicao later asks ParametrosGerais
        // whether conference is on, and enviarPaciente asks it for the integration type that
        // shapes new patient codes.
        ParametrosGerais.carregaParametros(st);

        // Local settings live in a properties file in the user's home directory. When the file is
        // absent, defaults for the database path, service user, station, default doctor and
        // partial-result sending are set and saved, so later instances find the file and load it
        // instead.
        File f = new File(System.getProperty("user.home") + "/.evtevex.properties");
        if(f.exists()) {
        	ParametrosLocais.carregaParametros();
        } else {
            ParametrosLocais.setParametro("caminhoBanco", caminhoBanco);
            ParametrosLocais.setParametro("usuarioPadraoRMI", "thread");
            ParametrosLocais.setParametro("estacaoPadraoRMI", "1");
            ParametrosLocais.setParametro("medicoCrmPadraoRMI", "1");
            ParametrosLocais.setParametro("medicoUFPadraoRMI", "PR");
            ParametrosLocais.setParametro("medicoConselhoPadraoRMI", "CRM");
            ParametrosLocais.setParametro("enviaExameParcial", "false");
            ParametrosLocais.salvaParametros();
        }

        // A file written elsewhere may lack enviaExameParcial. getExameRequisicao calls
        // equalsIgnoreCase directly on that value, so an empty one is replaced with false here
        // before any command can run.
        if(Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial"))) {
        	ParametrosLocais.setParametro("enviaExameParcial", "false");
        }
        // Variaveis holds static login and station values. Setting them from the local settings
        // makes the configured service user and station the current ones for any code in the
        // process that reads them.
        Variaveis.login = ParametrosLocais.getParametro("usuarioPadraoRMI");
        Variaveis.codigoEstacao = ParametrosLocais.getParametro("estacaoPadraoRMI");
        
    	this.imagemSuporte = imagemSuporte;
    	escreverLog("Abriu");
    }
    /**
     * Método privado responsavel por carregar os parametros
     * 
     */
    private void carregaParametros() {
        // Reads the first row of the parametros table into the fields. Any exception is only
        // printed and the fields keep their Java defaults (false, 0, null), so the service still
        // starts with an unreadable or empty table.
        Statement st = conexao.getStatement();
        try {
            ResultSet rs = null;
            try {
                rs = st.executeQuery("select lay_codigo, par_uppercase, par_buscacpf, par_needconferencia, par_ordenarsetor, par_obrigadosagem, par_cliente, par_mascarafone from parametros");
                if(rs.next()) {
                    layCodigo = rs.getInt("lay_codigo");
                    upperCase = rs.getBoolean("par_uppercase");
                    buscaCPF = rs.getBoolean("par_buscacpf");
                    needConferencia = rs.getBoolean("par_needconferencia");
                    ordenarSetor = rs.getBoolean("par_ordenarsetor");
                    obrigaDosagem = rs.getBoolean("par_obrigadosagem");
                    // Only a par_cliente of exactly 100 characters is decrypted. Null or any other
                    // length gives -1, and getCodigoCliente still encrypts and returns that -1 to
                    // clients.
                    if(DBUtil.campoNull(rs.getString("par_cliente")) || rs.getString("par_cliente").length() != 100) {
                        codigoCliente = -1;
                    } else {
                        codigoCliente = StringUtil.desencriptar(rs.getString("par_cliente"));
                    }
                    mascaraFone = DBUtil.campoNull(rs.getString("par_mascarafone")) ? "" : rs.getString("par_mascarafone");
                }
            } finally {
                // Only the result set is closed here, and it is closed in finally so a failing
                // column read does not leave it open.
                if(rs != null) {
                    rs.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        escreverLog("Carregou os parametros");
    }

    /**
     * Writes one line per message and flushes at once, so the file is current even if the process
     * ends abruptly. Write failures are swallowed so that logging can never turn a good command
     * into an error.
     */
    private void escreverLog(String mensagem) {
    	if(log != null) {
    		try {
				log.write(mensagem + "\n");
				log.flush();
			} catch (IOException e) {
			}
    	}
    }
    /**
     * Turns a branch or agreement code taken from the key into a long for SQL text. Null or
     * non-numeric input throws SQLException, which the calling handlers already catch and turn
     * into an erro answer. Example: a padded 12 gives 12, while 1a fails.
     */
    private static long numeroChave(String valor) throws SQLException {
        if(valor == null) {
            throw new SQLException("Chave inválida");
        }
        try {
            return Long.parseLong(valor.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Chave inválida");
        }
    }

    private String getCodigoCliente(String xmlRecebimento) {
        // The version is read from the operation element passed in. Only 1.0 is answered; any
        // other version gets a fixed erro text without touching the database.
        String versao = StringUtil.getValor(xmlRecebimento, "versao");
        String retorno = "<erro>Não foi possível recuperar o código do cliente</erro>";
        escreverLog("Obtendo codigo do cliente para nova conexao");
        if(versao.equalsIgnoreCase("1.0")) {
            try {
                XMLStringBuilder xml = new XMLStringBuilder();

                xml.abrir(PARAMETROS);

                xml.abrir(PARAMETRO);
                xml.escrever(NOME, "codigoCliente");
                xml.escrever(TIPO, TEXTO);
                // The client receives the code only in encrypted form and later sends that same
                // text back as codigoCliente to getFiliais and validaConvenio, which compare it by
                // exact string equality.
                xml.escrever("valor", StringUtil.encriptar(codigoCliente));
                xml.fechar(PARAMETRO);

                xml.fechar(PARAMETROS);

                retorno = montaXmlRetorno(versao, "getCodigoCliente", xml.getXML());
            } catch (XMLStringBuilderException e) {
                retorno = "<erro>Erro ao recuperar o código do cliente.</erro><mensagem>" + e.getMessage() + "</mensagem>";
            }
        } else {
            retorno = "<erro>Não foi possível recuperar o código do cliente, versão incorreta do XML.</erro>";
        }
        return retorno;
    }

    private String getFiliais(String xmlRecebimento) {
        // Same version rule as getCodigoCliente: only 1.0 reaches the parameter check and the
        // query.
        String versao = StringUtil.getValor(xmlRecebimento, "versao");
        String retorno = "<erro>Não foi possível recuperar as filiais</erro>";
        escreverLog("Obtendo filiais para configuração de cliente");
        if(versao.equalsIgnoreCase("1.0")) {
            // A codigoCliente parameter must be the loaded code as encriptar writes it. An empty
            // value or any other text ends the call with an error before any query runs.
            for(String s : StringUtil.getValores(StringUtil.getValor(xmlRecebimento, PARAMETROS), PARAMETRO)) {
                String nome = StringUtil.getValor(s, NOME);
                if(nome.equalsIgnoreCase("codigoCliente")) {
                    String cliente = StringUtil.getValor(s, "valor");
                    if(Funcoes.textoVazio(cliente)) {
                        return "<erro>Dados imcompletos</erro>";
                    }
                    if(!cliente.equals(StringUtil.encriptar(codigoCliente))) {
                        return "<erro>Codigo do Cliente inválido</erro>";
                    }
                }
            }
            // A single statement serves the branch query and is closed in finally on every path,
            // including the error texts returned inside the try.
            Statement st = conexao.getStatement();
            try {
                // Only branches flagged fil_apoio are offered to the client, each as a filial with
                // code and description.
                ResultSet rs = conexao.executeQuery(st, "select fil_codigo, fil_descricao from filiais_postocoleta where fil_apoio = true ");
                // rs.next() tests for at least one row and beforeFirst rewinds so the while loop
                // below also sees that first row. beforeFirst works only on a scrollable result
                // set, so this relies on the kind of statement conexao hands out. No rows gives an
                // erro answer.
                if(rs != null && rs.next()) {
                    rs.beforeFirst();

                    XMLStringBuilder xml = new XMLStringBuilder();

                    xml.abrir(PARAMETROS);

                    xml.abrir(PARAMETRO);
                    xml.escrever(NOME, "filiais");
                    xml.escrever(TIPO, "lista");
                    xml.abrir("valor");

                    while (rs.next()) {
                        xml.abrir("filial");
                        xml.escrever("codigo", rs.getString("fil_codigo"));
                        xml.escrever("descricao", rs.getString("fil_descricao"));
                        xml.fechar("filial");
                    }
                    
                    xml.fechar("valor");
                    xml.fechar(PARAMETRO);
                    xml.fechar(PARAMETROS);

                    retorno = montaXmlRetorno(versao, "getFiliais", xml.getXML());
                } else {
                    retorno = "<erro>Erro ao recuperar filiais</erro>";
                }
            } catch (Exception e) {
                retorno = "<erro>Erro ao recuperar as filiais.</erro><mensagem>" + e.getMessage() + "</mensagem>";
            } finally {
                conexao.fecharStatement(st);
            }
        } else {
            retorno = "<erro>Não foi possível recuperar as filiais, versão incorreta do XML.</erro>";
        }
        return retorno;
    }

    private String validaConvenio(String xmlRecebimento) {
        // Reads codigoFilial, codigoCliente and codigoConvenio from the parametros list. Unknown
        // names are ignored, and a repeated name keeps its last value because each match
        // overwrites the local.
        String versao = StringUtil.getValor(xmlRecebimento, "versao");
        String filial = "", cliente = "", convenio = "", retorno = "";
        XMLStringBuilder xml = new XMLStringBuilder();

        if(versao.equalsIgnoreCase("1.0")) {
            for(String s : StringUtil.getValores(StringUtil.getValor(xmlRecebimento, PARAMETROS), PARAMETRO)) {
                String nome = StringUtil.getValor(s, NOME);
                if(nome.equalsIgnoreCase("codigoFilial")) {
                    filial = StringUtil.getValor(s, "valor");
                } else if(nome.equalsIgnoreCase("codigoCliente")) {
                    cliente = StringUtil.getValor(s, "valor");
                } else if(nome.equalsIgnoreCase("codigoConvenio")) {
                    convenio = StringUtil.getValor(s, "valor");
                }
            }

            // All three parameters are required. Missing or empty ones are rejected before
            // the client code is compared or any query runs.
            if(Funcoes.textoVazio(filial) || Funcoes.textoVazio(cliente) || Funcoes.textoVazio(convenio)) {
                return "<erro>Dados imcompletos</erro>";
            }
            // The client code must match the encrypted codigoCliente loaded at startup exactly. On
            // a server whose par_cliente was missing or of the wrong length, clients must send the
            // encryption of -1 to pass.
            if(!cliente.equals(StringUtil.encriptar(codigoCliente))) {
                return "<erro>Codigo do Cliente inválido</erro>";
            }

            // Any failure in this block, including a non-numeric filial or convenio rejected by
            // Long.parseLong, lands in the generic catch and returns the fixed erro text; the
            // collected stack trace is not sent.
            try {
                Statement st = conexao.getStatement();
                StringBuilder bui = new StringBuilder("");
                // The join and the two flags require that the agreement belongs to the branch, is
                // marked con_labapoio, and that the branch is marked fil_apoio. If any of these
                // fails, no row comes back and validation is refused.
                bui.append("select a.con_codigo, b.fil_descricao, a.con_razao, a.con_apoiodias from convenios a ");
                bui.append(" join filiais_postocoleta b on a.fil_codigo = b.fil_codigo ");
                bui.append(" where a.fil_codigo = ");
                // filial e convenio vêm do XML recebido; só entram na consulta como números
                bui.append(Long.parseLong(filial.trim()));
                bui.append(" and a.con_codigo = ");
                bui.append(Long.parseLong(convenio.trim()));
                bui.append(" and a.con_labapoio = true and b.fil_apoio = true");
                ResultSet rs = conexao.executeQuery(st, bui.toString());

                // A matching row yields five parameters: the validated flag, the branch
                // description, the agreement name, con_apoiodias as a number and the access key
                // that every later keyed command must send.
                if(rs.next()) {
                    xml.abrir(PARAMETROS);

                    xml.abrir(PARAMETRO);
                    xml.escrever(NOME, "convenioValidado");
                    xml.escrever(TIPO, BOOLEAN);
                    xml.escrever("valor", TRUE);
                    xml.fechar(PARAMETRO);

                    xml.abrir(PARAMETRO);
                    xml.escrever(NOME, "filialRazao");
                    xml.escrever(TIPO, TEXTO);
                    xml.escrever("valor", rs.getString("fil_descricao"));
                    xml.fechar(PARAMETRO);

                    xml.abrir(PARAMETRO);
                    xml.escrever(NOME, "convenioDescricao");
                    xml.escrever(TIPO, TEXTO);
                    xml.escrever("valor", rs.getString("con_razao"));
                    xml.fechar(PARAMETRO);

                    xml.abrir(PARAMETRO);
                    xml.escrever(NOME, "dias");
                    xml.escrever(TIPO, NUMERO);
                    xml.escrever("valor", rs.getString("con_apoiodias"));
                    xml.fechar(PARAMETRO);

                    xml.abrir(PARAMETRO);
                    xml.escrever(NOME, "chave");
                    xml.escrever(TIPO, TEXTO);
                    // gerarChave packs the branch into three digits and the agreement into five
                    // before encrypting, so filial 2 and convenio 15 become 00200015. The key
                    // readers later split that back into filial 2 and convenio 15.
                    xml.escrever("valor", gerarChave(filial, convenio));
                    xml.fechar(PARAMETRO);

                    xml.fechar(PARAMETROS);

                    retorno = montaXmlRetorno(versao, "validaConvenio", xml.getXML());
                } else {
                    conexao.fecharStatement(st);
                    return "<erro>Erro ao validar convênio</erro>";
                }
                conexao.fecharStatement(st);
            } catch (Exception e) {
            	StringBuilder tmp = new StringBuilder();
            	for(StackTraceElement s : e.getStackTrace()) {
            		tmp.append(s.toString() + "\n");
            	}
                return "<erro>Erro ao recuperar dados do convênio</erro>";
            }
        } else {
            return "<erro>Não foi possível validar o convênio, versão incorreta do XML.</erro>";
        }
        // Only the success path reaches this log line; every error path has already returned.
        escreverLog("Convenio " + convenio + " validado na filial " + filial);
        return retorno;
    }

    private String getMaiorLoteConvenio(String chave) {
        // Both codes are decoded from the key: the decrypted number is zero-padded to eight
        // digits, the first three digits are the branch and the last five the agreement, leading
        // zeros dropped. Example: 00200015 gives filial 2 and convenio 15.
        String convenio = pegaConvenioChave(chave), filial = pegaFilialChave(chave);
        escreverLog("Obtendo maior lote para o convenio " + convenio + " na filial " + filial);
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        try {
            xml.abrir(PARAMETROS);
            xml.abrir(PARAMETRO);
            xml.escrever(NOME, "lote");
            xml.escrever(TIPO, NUMERO);
            StringBuilder bui = new StringBuilder();
            // max over no rows still returns one row holding NULL, and getInt reads NULL as 0, so
            // an agreement without lots answers 0. The else branch only covers a result with no
            // row at all.
            bui.append("select max(lot_codigo) as maximo from loteapoio where fil_codigo = ");
            bui.append(numeroChave(filial));
            bui.append(" and con_codigo = ");
            bui.append(numeroChave(convenio));
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            if(rs.next()) {
                xml.escrever("valor", Integer.toString(rs.getInt("maximo")));
            } else {
                xml.escrever("valor", "0");
            }
            xml.fechar(PARAMETRO);
            xml.fechar(PARAMETROS);
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        // The answer always says version 1.0, whatever version the client sent.
        return montaXmlRetorno("1.0", "getMaiorLoteConvenio", xml.getXML());
    }
    
    private String getMetodos(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave), filial = pegaFilialChave(chave);
        escreverLog("Obtendo metodos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        XMLStringBuilder xml = new XMLStringBuilder();

        // Only a first connection receives the method list. Later calls get an operation with an
        // empty retorno, so the list a client downloaded first is not refreshed by this operation.
        if(primeiraConexao) {
            try {
                Statement st = conexao.getStatement();
                StringBuilder bui = new StringBuilder();
                bui.append("select met_codigo, met_descricao ");
                bui.append("from metodologia where fil_codigo = ");
                // numeroChave raises SQLException for a non-numeric branch, which the catch below
                // turns into an erro answer.
                bui.append(numeroChave(filial));

                ResultSet rs = conexao.executeQuery(st, bui.toString());

                xml.abrir(PARAMETROS);
                
                xml.abrir(PARAMETRO);
                xml.escrever(NOME, "metodos");
                xml.escrever(TIPO, "lista");
                xml.abrir("valor");
                while (rs.next()) {
                    xml.abrir("metodo");
                    xml.escrever("codigo", rs.getString("met_codigo"));
                    xml.escrever("descricao", rs.getString("met_descricao"));
                    xml.fechar("metodo");
                }
                xml.fechar("valor");
                xml.fechar(PARAMETRO);

                xml.fechar(PARAMETROS);
                conexao.fecharStatement(st);
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            }
            return montaXmlRetorno("1.0", "getMetodos", xml.getXML());
        }
        return montaXmlRetorno("1.0", "getMetodos", "");
    }

    private String getMaterialColeta(String chave, String versao, boolean primeiraConexao) {
    	String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo materiais de coleta para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        XMLStringBuilder xml = new XMLStringBuilder();
        if(primeiraConexao) {
	        try {
	            Statement st = conexao.getStatement();
	            StringBuilder bui = new StringBuilder();
	            bui.append("select mco_codigo, mco_descricao, mco_abreviatura, mco_solicitarmat ");
	            bui.append("from materialcoleta where fil_codigo = ");
	            bui.append(numeroChave(filial));
	
	            ResultSet rs = conexao.executeQuery(st, bui.toString());
	
	            xml.abrir(PARAMETROS);
	
	            xml.abrir(PARAMETRO);
	            xml.escrever(NOME, "materiais");
	            xml.escrever(TIPO, "lista");
	            xml.abrir("valor");
	            while (rs.next()) {
	                xml.abrir("materialColeta");
	                xml.escrever("codigo", rs.getString("mco_codigo"));
	                xml.escrever("descricao", rs.getString("mco_descricao"));
	                // Version 1.1 adds the abbreviation and the request-material flag to each
	                // material; 1.0 sends only code and description.
	                if(versao.equalsIgnoreCase("1.1")) {
	                    xml.escrever("abreviatura", rs.getString("mco_abreviatura"));
	                    xml.escrever("solicitarMaterial", rs.getString("mco_solicitarmat"));
	                }
	                xml.fechar("materialColeta");
	            }
	            xml.fechar("valor");
	            xml.fechar(PARAMETRO);
	
	            xml.fechar(PARAMETROS);
	            conexao.fecharStatement(st);
	        } catch (SQLException e) {
	            return "<erro>" + e.getMessage() + "</erro>";
	        } catch (XMLStringBuilderException e) {
	            return "<erro>" + e.getMessage() + "</erro>";
	        }
	        // Unlike getMetodos, the answer echoes the version the client asked for, so a 1.1
	        // request gets a 1.1 answer.
	        return montaXmlRetorno(versao, "getMaterialColeta", xml.getXML());
        }
        return montaXmlRetorno(versao, "getMaterialColeta", "");
    }

    private String getListagemExames(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave), filial = pegaFilialChave(chave);
        // Two statements are needed because running a second query on the same Statement closes
        // its open ResultSet. st holds the outer exam loop while st2 runs the per-exam queries.
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        escreverLog("Obtendo listagem de exames para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        StringBuilder buf = new StringBuilder();
        ArrayList<String> exames = new ArrayList<String>(), paraExcluir = new ArrayList<String>();
        try {
            if(primeiraConexao) {
                // First connection: for every exam of the branch, total counts its material links.
                // The left join keeps exams with no links, and count over the joined column gives
                // them 0.
                buf.append("select a.exa_codigo, count(c.exa_codigo) as total ");
                buf.append("from exames a ");
                buf.append("left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(numeroChave(filial));
                buf.append(" group by a.exa_codigo ");

                ResultSet rs = conexao.executeQuery(st, buf.toString());
                while(rs.next()) {
                    buf.setLength(0);
                    // For the current exam, proibidos counts the material links flagged
                    // emc_proibidoapoio. Comparing it with total decides whether the whole exam or
                    // only some of its materials is withheld from the client.
                    buf.append("select a.exa_codigo, count(b.exa_codigo) as proibidos ");
                    buf.append("from exames a ");
                    buf.append("left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.emc_proibidoapoio = true ");
                    buf.append("where a.fil_codigo = ");
                    buf.append(numeroChave(filial));
                    // The exam code is text and is quoted through StringUtil.textoDB, while the
                    // branch passes numeroChave before being appended.
                    buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("' ");
                    buf.append(" group by a.exa_codigo ");

                    ResultSet rs2 = conexao.executeQuery(st2, buf);
                    int proibidos = 0;
                    if(rs2.next()) {
                        proibidos = rs2.getInt("proibidos");
                    }
                    rs2.close();

                    // All links forbidden drops the whole exam with an exclusion that names no
                    // material. An exam with no materials also lands here, because 0 equals 0.
                    // Example: total 2 and proibidos 2 gives one exclusion for the exam.
                    if(proibidos == rs.getInt("total")) {
                        paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), ""));
                    } else if(proibidos != rs.getInt("total")) {
                        // Some but not all links forbidden: each forbidden material gets its own
                        // exclusion and the exam itself stays listed. Example: total 3 and
                        // proibidos 1 lists the exam and excludes just that one material.
                        if(proibidos > 0) {
                            buf.delete(0, buf.length());
                            buf.append("select exa_codigo, mco_codigo from examematcoleta where fil_codigo = ");
                            buf.append(numeroChave(filial));
                            buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
                            buf.append(" and emc_proibidoapoio = true ");

                            ResultSet rsTemp = conexao.executeQuery(st2, buf);

                            // rsTemp also runs on st2, which is free again because rs2 was closed
                            // before this query.
                            while(rsTemp.next()) {
                                paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), rsTemp.getString("mco_codigo")));
                            }
                        }
                        exames.add(rs.getString("exa_codigo"));
                    }
                }
            } else {
                try {
                    // Later connections: getOperacao returns the pending exportaapoio fragments
                    // for table exames and marks them exported. Each exame fragment that carries
                    // an operacao becomes an exclusion, with its material when present; one
                    // without operacao becomes an exam to add.
                    buf.append(getOperacao(st, st2, filial, convenio, "exames"));
                    String[] lista = StringUtil.getValores(buf.toString(), "exame");
                    String temp, operacao, material;

                    for(String s : lista) {
                        buf.delete(0, buf.length());
                        temp = StringUtil.getValor(s, "codigo");
                        operacao = StringUtil.getValor(s, "operacao");
                        material = StringUtil.getValor(s, "material");
                        if(!Funcoes.textoVazio(temp)) {
                            if(!Funcoes.textoVazio(operacao)) {
                                paraExcluir.add(geraTagExclusao(temp, material));
                            } else {
                                exames.add(temp);
                            }
                        }
                    }
                    // Commits the exported marks set by getOperacao. On failure anulaSQL is
                    // attempted and the exam list is emptied, while exclusions already parsed are
                    // kept and still sent.
                    conexao.arquivaSQL();
                } catch(Exception ex) {
                    try {
                        conexao.anulaSQL();
                    } catch(Exception e) {
                        // falha com commit/rollback, não há nada a ser feito
                    }
                    ex.printStackTrace();
                    exames.clear();
                }
            }
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }

        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir(PARAMETROS);

            xml.abrir(PARAMETRO);
            xml.escrever(NOME, "exames");
            xml.escrever(TIPO, "lista");
            xml.abrir("valor");
            for(String s : exames) {
                xml.escrever("codigo", s);
            }
            xml.fechar("valor");
            xml.fechar(PARAMETRO);

            xml.abrir(PARAMETRO);
            xml.escrever(NOME, "examesexcluir");
            xml.escrever(TIPO, "lista");
            xml.abrir("valor");
            // paraExcluir holds excluir fragments from geraTagExclusao. Each is parsed back with
            // getValor so the answer carries an exame element with codigo and, only when present,
            // material.
            if(!paraExcluir.isEmpty()) {
                for(String s : paraExcluir) {
                    xml.abrir("exame");
                    s = StringUtil.getValor(s, "excluir");
                    xml.escrever("codigo", StringUtil.getValor(s, "codigo"));
                    s = StringUtil.getValor(s, "material");
                	if(!Funcoes.textoVazio(s)) {
                		xml.escrever("material", s);
                	}
                    xml.fechar("exame");
                }
            }
            xml.fechar("valor");
            xml.fechar(PARAMETRO);

            xml.fechar(PARAMETROS);
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }
        conexao.fecharStatement(st);
        conexao.fecharStatement(st2);
        // Version 1.0 is stamped on the answer regardless of the request.
        return montaXmlRetorno("1.0", "getListagemExames", xml.getXML());
    }


    private String getExame(String chave, String versao, String[] parametros) {
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        String exame = "";
        String material = "";
        // The last codigoExame and codigoMaterial parameters win. An empty material lets the exam
        // builders return every material not forbidden for reference work.
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigoExame")) {
                exame = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigoMaterial")) {
                material = StringUtil.getValor(s, "valor");
            }
        }
        String xml = "";
        // Only 1.0 and 1.1 produce exam XML; any other version answers with an empty retorno under
        // its own version number.
        if (versao.equalsIgnoreCase("1.0")) {
            xml = xmlExameVersao1_0(filial, convenio, exame, material).getXML();
        } else if (versao.equalsIgnoreCase("1.1")) {
            xml = xmlExameVersao1_1(filial, convenio, exame, material).getXML();
        }
        return montaXmlRetorno(versao, "getExame", xml);
    }


    /**
     * Creates or updates one patient from the client's parameters. Branch and agreement come from
     * the key, and the client's own patient code, stored as pac_codigoapoiado, finds an existing
     * row.
     */
    private String enviarPaciente(String chave, String versao, String[] parametros) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String codigoApoio = "";
        String codigo = "";
        String nome = "";
        String numeroEndereco = "";
        String dataNascimento = "";
        String idade = "";
        String sexo = "";
        String tipoIdade = "";
        String bairro = "";
        String vip = "";
        String grupoSangue = "";
        String fatorRH = "";
        String fatorDU = "";
        String cor = "";
        String observacao = "";
        String dadosClinicos = "";
        String peso = "";
        String matriculaConvenio = "";
        String titularConvenio = "";
        String profissao = "";
        String fumante = "";
        String diabetico = "";
        String rg = "";
        String cpf = "";
        String estadoCivil = "";
        String numeroFilhos = "";
        String dataHora = "";
        String dum = "";
        String cidade = "";
        String fax = "";
        String celular = "";
        String fone = "";
        String cep = "";
        String complemento = "";
        String endereco = "";
        String email = "";
        String medicoConselho = "";
        String medicoCrm = "";
        String medicoUf = "";
        String foneContato = "";
        String nomeContato = "";
        String mae = "";
        String pai = "";
        String malaDireta = "";
        String altura = "";
        String foneComercial = "";
        long codigoOrigemPaciente = -1L;
        StringBuilder buf = new StringBuilder();
        escreverLog("Recebendo paciente para o convenio " + convenio + " na filial " + filial);
        Statement st = conexao.getStatement();
        Statement st1 = conexao.getStatement();
        try {
            // Each recognised parameter name fills one local, compared case-insensitively. Unknown
            // names are ignored and missing ones stay empty strings.
            for (String s : parametros) {
                if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigo")) {
                    codigoApoio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nome")) {
                    nome = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("sexo")) {
                    sexo = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataNascimento")) {
                    dataNascimento = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("idade")) {
                    idade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("tipoIdade")) {
                    tipoIdade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("bairro")) {
                    bairro = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("vip")) {
                    vip = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("grupoSangue")) {
                    grupoSangue = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorRH")) {
                    fatorRH = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorDU")) {
                    fatorDU = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cor")) {
                    cor = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("observacao")) {
                    observacao = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dadosClinicos")) {
                    dadosClinicos = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("peso")) {
                    peso = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("matriculaConvenio")) {
                    matriculaConvenio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("titularConvenio")) {
                    titularConvenio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("profissao")) {
                    profissao = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fumante")) {
                    fumante = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("diabetico")) {
                    diabetico = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("rg")) {
                    rg = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cpf")) {
                    cpf = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("estadoCivil")) {
                    estadoCivil = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroFilhos")) {
                    numeroFilhos = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataHora")) {
                    dataHora = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dum")) {
                    dum = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cidade")) {
                    cidade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fax")) {
                    fax = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("celular")) {
                    celular = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fone")) {
                    fone = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cep")) {
                    cep = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("complemento")) {
                    complemento = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("endereco")) {
                    endereco = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroEndereco")) {
                    numeroEndereco = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("email")) {
                    email = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoConselho")) {
                    medicoConselho = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoCrm")) {
                    medicoCrm = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoUf")) {
                    medicoUf = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneContato")) {
                    foneContato = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nomeContato")) {
                    nomeContato = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("mae")) {
                    mae = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("pai")) {
                    pai = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("malaDireta")) {
                    malaDireta = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("altura")) {
                    altura = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneComercial")) {
                    foneComercial = StringUtil.getValor(s, "valor");
                }
            }
            // Procura o paciente ja cadastrado pelo codigo do apoiado
            buf.append("select pac_codigo from paciente where fil_codigo = ").append(filial);
            // Looks up the patient already registered for this branch and agreement under the
            // client's code; the client code is quoted through StringUtil.textoDB.
            buf.append(" and con_codigo = ").append(convenio);
            buf.append(" and pac_codigoapoiado = '").append(StringUtil.textoDB(codigoApoio)).append("'");
            ResultSet rs = null;
            try {
                rs = st.executeQuery(buf.toString());
                if (rs.next()) {
                    codigo = rs.getString("pac_codigo");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
            // No match means a new patient: a branch sequence number becomes codigoOrigemPaciente,
            // and DBUtil.formatarValorParaIntegracao derives the stored code from branch and
            // sequence, with its flag set when the global integration type is not N.
            if (Funcoes.textoVazio(codigo)) {
                buf.setLength(0);
                codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(st, "paciente", filial));
                codigo = DBUtil.formatarValorParaIntegracao(filial, String.valueOf(codigoOrigemPaciente),
                        !ParametrosGerais.getTipoIntegracao().equals("N"), 7);
                // Version 1.0 inserts only identity fields, with marital status fixed to I. The
                // service user from the local settings is recorded both as creator and as last
                // editor.
                if (versao.equalsIgnoreCase("1.0")) {
                    buf.append("insert into paciente (fil_codigo, pac_codigo, con_codigo, pac_nome, pac_sexo, pac_estcivil, pac_datanasc, pac_idade, pac_anomes,");
                    buf.append(" usr_codigo, pac_senhaweb, pac_codigoapoiado, pac_datahora, usr_codalteracao, pac_datahoraalteracao) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append("'").append(StringUtil.textoDB(nome)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(sexo)).append("', ");
                    buf.append("'I', ");
                    buf.append("'").append(StringUtil.textoDB(dataNascimento)).append("', ");
                    // numeroDB either returns the text unchanged or throws NumberFormatException,
                    // which the generic catch turns into a rollback and erro answer. Example:
                    // idade 30 is written as 30, while idade 3x aborts the whole call.
                    buf.append(numeroDB(idade)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(tipoIdade)).append("',");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    // A web password is generated only when the patient is created; the update
                    // path never sets pac_senhaweb, so an existing patient keeps the stored one.
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("', '");
                    buf.append(StringUtil.textoDB(codigoApoio)).append("',");
                    buf.append("current_timestamp,");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("current_timestamp");
                    buf.append(")");
                } else if (versao.equalsIgnoreCase("1.1")) {
                    // Version 1.1 inserts the full record, writing SQL null for an empty birth
                    // date, weight, height, number of children, DUM and city.
                    buf.append("insert into paciente (fil_codigo, pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
                    buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
                    buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
                    buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
                    buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
                    buf.append("pac_datahora, pac_dum, cid_codigo, pac_fax, pac_celular, ");
                    buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
                    buf.append("pac_endereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
                    buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
                    buf.append("pac_mae, pac_pai, pac_maladireta, pac_codigoapoiado, usr_codigo, pac_senhaweb,");
                    buf.append("usr_codalteracao, pac_datahoraalteracao) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append("'").append(StringUtil.textoDB(bairro)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(nome)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(sexo)).append("', ");
                    buf.append(Funcoes.textoVazio(dataNascimento) ? "null" : "'" + StringUtil.textoDB(dataNascimento) + "'").append(", ");
                    buf.append(numeroDB(vip)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(grupoSangue)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(fatorRH)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(fatorDU)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(cor)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(observacao)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(dadosClinicos)).append("', ");
                    buf.append(Funcoes.textoVazio(peso) ? "null" : numeroDB(peso)).append(", ");
                    buf.append(Funcoes.textoVazio(altura) ? "null" : numeroDB(altura)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(matriculaConvenio)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(titularConvenio)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(profissao)).append("', ");
                    // Smoker and diabetic flags arrive as T for yes. T in either case becomes S;
                    // anything else, including an empty value, becomes N.
                    buf.append("'").append(fumante != null && fumante.equalsIgnoreCase("T") ? "S" : "N").append("', ");
                    buf.append("'").append(diabetico != null && diabetico.equalsIgnoreCase("T") ? "S" : "N")
                            .append("', ");
                    buf.append("'").append(StringUtil.textoDB(rg)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(cpf)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(estadoCivil)).append("', ");
                    buf.append(Funcoes.textoVazio(numeroFilhos) ? "null" : numeroDB(numeroFilhos)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(dataHora)).append("', ");
                    buf.append(Funcoes.textoVazio(dum) ? "null" : "'" + StringUtil.textoDB(dum) + "'").append(", ");
                    // cidade is written unquoted as cid_codigo, so it must pass numeroDB.
                    buf.append(Funcoes.textoVazio(cidade) ? "null" : numeroDB(cidade)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(fax)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(celular)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(foneComercial)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(fone)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(cep)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(complemento)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(endereco)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(numeroEndereco)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(email)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(tipoIdade)).append("', ");
                    buf.append(numeroDB(idade)).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append("'").append(StringUtil.textoDB(medicoConselho)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(medicoCrm)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(medicoUf)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(foneContato)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(nomeContato)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(mae)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(pai)).append("', ");
                    buf.append(numeroDB(malaDireta)).append(", '");
                    buf.append(StringUtil.textoDB(codigoApoio)).append("', ");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("',");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("current_timestamp");
                    buf.append(")");
                }
            } else if (versao.equalsIgnoreCase("1.1")) {
                // Paciente ja existe: atualiza o cadastro
                buf.setLength(0);
                // Existing patient with version 1.1: every listed column is overwritten from the
                // request, so text fields the client leaves empty replace the stored values with
                // empty text.
                buf.append("update paciente set ");
                buf.append("bai_codigo = ").append(numeroDB(bairro)).append(", ");
                buf.append("pac_nome = ").append("'").append(StringUtil.textoDB(nome)).append("', ");
                buf.append("pac_sexo = ").append("'").append(StringUtil.textoDB(sexo)).append("', ");
                buf.append("pac_datanasc = ").append("'").append(StringUtil.textoDB(dataNascimento)).append("', ");
                buf.append("pac_vip = ").append(numeroDB(vip)).append(", ");
                buf.append("pac_grpsangue = ").append("'").append(StringUtil.textoDB(grupoSangue)).append("', ");
                buf.append("pac_fatorrh = ").append("'").append(StringUtil.textoDB(fatorRH)).append("', ");
                buf.append("pac_fatordu = ").append("'").append(StringUtil.textoDB(fatorDU)).append("', ");
                buf.append("pac_cor = ").append("'").append(StringUtil.textoDB(cor)).append("', ");
                buf.append("pac_observ = ").append("'").append(StringUtil.textoDB(observacao)).append("', ");
                buf.append("pac_dadoclinico = ").append("'").append(StringUtil.textoDB(dadosClinicos)).append("', ");
                buf.append("pac_peso = ").append(numeroDB(peso)).append(", ");
                buf.append("pac_altura = ").append(numeroDB(altura)).append(", ");
                buf.append("pac_matricconv = ").append("'").append(StringUtil.textoDB(matriculaConvenio)).append("', ");
                buf.append("pac_titularconv = ").append("'").append(StringUtil.textoDB(titularConvenio)).append("', ");
                buf.append("pac_profissao = ").append("'").append(StringUtil.textoDB(profissao)).append("', ");
                buf.append("pac_fumante = '").append(fumante != null && fumante.equalsIgnoreCase("T") ? "S" : "N")
                        .append("', ");
                buf.append("pac_diabetico = '").append(diabetico != null && diabetico.equalsIgnoreCase("T") ? "S" : "N")
                        .append("', ");
                buf.append("pac_rg = ").append("'").append(StringUtil.textoDB(rg)).append("', ");
                buf.append("pac_cpf = ").append("'").append(StringUtil.textoDB(cpf)).append("', ");
                buf.append("pac_estcivil = ").append("'").append(StringUtil.textoDB(estadoCivil)).append("', ");
                buf.append("pac_numfilho = ").append(numeroDB(numeroFilhos)).append(", ");
                // pac_datahoraalteracao takes the client's dataHora here, while both insert paths
                // use current_timestamp for the same column.
                buf.append("pac_datahoraalteracao = ").append("'").append(StringUtil.textoDB(dataHora)).append("', ");
                buf.append("usr_codalteracao = '").append(ParametrosLocais.getParametro("usuarioPadraoRMI"))
                        .append("', ");
                buf.append("pac_dum = ").append("'").append(StringUtil.textoDB(dum)).append("', ");
                buf.append("cid_codigo = ").append(numeroDB(cidade)).append(", ");
                buf.append("pac_fax = ").append("'").append(StringUtil.textoDB(fax)).append("', ");
                buf.append("pac_celular = ").append("'").append(StringUtil.textoDB(celular)).append("', ");
                buf.append("pac_fonecomercial = ").append("'").append(StringUtil.textoDB(foneComercial)).append("', ");
                buf.append("pac_fone = ").append("'").append(StringUtil.textoDB(fone)).append("', ");
                buf.append("pac_cep = ").append("'").append(StringUtil.textoDB(cep)).append("', ");
                buf.append("pac_complemento = ").append("'").append(StringUtil.textoDB(complemento)).append("', ");
                buf.append("pac_endereco = ").append("'").append(StringUtil.textoDB(endereco)).append("', ");
                buf.append("pac_numeroendereco = ").append("'").append(StringUtil.textoDB(numeroEndereco)).append("', ");
                buf.append("pac_email = ").append("'").append(StringUtil.textoDB(email)).append("', ");
                buf.append("pac_anomes = ").append("'").append(StringUtil.textoDB(tipoIdade)).append("', ");
                buf.append("pac_idade = ").append(numeroDB(idade)).append(", ");
                // The update also sets con_codigo to the agreement of the key, so a patient stays
                // with the agreement that last sent it.
                buf.append("con_codigo = ").append(convenio).append(", ");
                buf.append("med_conselho = ").append("'").append(StringUtil.textoDB(medicoConselho)).append("', ");
                buf.append("med_crm = ").append("'").append(StringUtil.textoDB(medicoCrm)).append("', ");
                buf.append("med_uf = ").append("'").append(StringUtil.textoDB(medicoUf)).append("', ");
                buf.append("pac_fonecontato = ").append("'").append(StringUtil.textoDB(foneContato)).append("', ");
                buf.append("pac_nomecontato = ").append("'").append(StringUtil.textoDB(nomeContato)).append("', ");
                buf.append("pac_mae = ").append("'").append(StringUtil.textoDB(mae)).append("', ");
                buf.append("pac_pai = ").append("'").append(StringUtil.textoDB(pai)).append("', ");
                buf.append("pac_maladireta = ").append(numeroDB(malaDireta));
                buf.append(" where fil_codigo = ").append(filial);
                buf.append(" and pac_codigo = ").append(codigo);
            }
            // The full statement text is logged before it runs, which also leaves it in the log
            // when it fails.
            escreverLog(buf.toString());
            // An existing patient is rewritten only by version 1.1; other versions keep the stored row.
            if (codigoOrigemPaciente != -1L || versao.equalsIgnoreCase("1.1")) {
                st.executeUpdate(buf.toString());
            }
            // Both export helpers run even when no row was written. For an existing patient the
            // origin argument is -1, the starting value of codigoOrigemPaciente.
            Util.gravaAutoCopiaPaciente(filial, codigo, String.valueOf(codigoOrigemPaciente), true, st);
            Util.exportaWebPaciente(filial, codigo, true, st1);
            escreverLog(codigo);
            // The success answer carries sucesso true and the local patient code; criarLote later
            // expects this local code in each requisition's paciente field.
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");
            xml.abrir("parametro");
            xml.escrever("nome", "codigoEvtevex");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", codigo);
            xml.fechar("parametro");
            xml.fechar("parametros");
            // The commit comes after the XML is built, so an XML failure rolls back the patient
            // write as well.
            conexao.arquivaSQL();
            return montaXmlRetorno(versao, "enviarPaciente", xml.getXML());
        } catch (SQLException e) {
            // SQL failures roll back and return the message, the stack trace and the failed
            // statement text inside an error answer that does not pass through montaXmlRetorno.
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            tmp.append(buf.toString());
            return "<erro> Erro ao receber lote do conv\u00eanio</erro><messagem>" + tmp.toString() + "</mensagem>";
        } catch (Exception e) {
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro> Erro ao receber lote do conv\u00eanio</erro><messagem>" + tmp.toString() + "</mensagem>";
        } finally {
            // Both statements are closed on every path, including the error returns.
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
        }
    }


    /**
     * Checks that a value meant for an unquoted SQL position is a number, without changing it.
     * Null returns null, which StringBuilder appends as the literal null; empty, null, true and
     * false pass through in any case; anything else must parse as BigDecimal or
     * NumberFormatException is thrown. Example: 2.5 passes, 2,5 throws.
     */
    private static String numeroDB(String valor) {
        if (valor == null) {
            return null;
        }
        String v = valor.trim();
        if (v.isEmpty() || v.equalsIgnoreCase("null") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
            return valor;
        }
        new BigDecimal(v);
        return valor;
    }


    /**
     * Used by criarLoteVersao1_0 before codes reach SQL text. A value Funcoes.isNumeric rejects
     * throws IllegalArgumentException, which the lot's catch turns into a rollback and an error
     * text.
     */
    private String valorNumerico( String valor )
    {
        if ( !Funcoes.isNumeric(valor) )
            throw new IllegalArgumentException("Valor numérico inválido: " + valor);
        return valor;
    }

    // Desfaz o que ficou pendente no lote, fecha os statements do exame e devolve a mensagem.
    private String abandonaLote( String erro, Statement st1, Statement st3 )
    {
        // Rollback failures are ignored because the error message is returned either way.
        try
        {
            conexao.anulaSQL();
        }
        catch ( Exception e )
        {
        }
        // Only the two per-exam statements are closed here; the caller's lot statement is not
        // passed in.
        conexao.fecharStatement(st1);
        conexao.fecharStatement(st3);
        return erro;
    }


    /**
     * Version 1.0 lot creation: writes the lot when needed, then per requisition a requisicao row,
     * its lot link and its exam and situation rows, all inside one transaction that is committed
     * only at the end.
     */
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
        // Reads lote, data and requisicoes; the requisitions come as requisicao elements inside
        // the valor of the requisicoes parameter.
        for ( String s : parametros )
        {
            if ( StringUtil.getValor(s, "nome").equalsIgnoreCase("lote") )
                codigoLote = StringUtil.getValor(s, "valor");
            else if ( StringUtil.getValor(s, "nome").equalsIgnoreCase("data") )
                dataLote = StringUtil.getValor(s, "valor");
            else if ( StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicoes") )
                requisicoes = StringUtil.getValores(StringUtil.getValor(s, "valor"), "requisicao", true);
        }

        // An empty lot is refused before any statement is opened, so nothing needs rolling back.
        if ( requisicoes.length == 0 )
        {
            escreverLog("Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Nenhuma requisicao localizada");
            return "<erro> Erro ao receber lote do convênio</erro>";
        }

        // Gera a hora atual
        String hora = Funcoes.formataData("HH:mm:ss", new Date());
        // hora was taken once before this line, so a new lot's datetime is the client's date
        // joined with the time this call started, not the time of the insert.
        escreverLog("Recebendo " + requisicoes.length + " requisicoes do convenio " + convenio + " na filial " + filial + " no lote " + codigoLote);

        Statement st = conexao.getStatement();
        try
        {
            StringBuilder buf = new StringBuilder();

            // Busca configuração do convênio
            buf.append("select con_apoiosemetiqueta, des_codigo, col_codigo from convenios where fil_codigo = ");
            // The agreement settings decide whether labels go back to the client and supply the
            // collection and destination codes for every requisition header. A missing agreement
            // row leaves labels on and both codes empty.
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
                // A lot code from the client is looked up first, so sending the same lot code
                // again adds requisitions to the existing lot_id instead of creating a second lot.
                buf.append("select lot_codigo, lot_id from loteapoio where fil_codigo = ");
                buf.append(filial);
                buf.append(" and con_codigo = ");
                buf.append(convenio);
                buf.append(" and lot_codigo = ");
                // valorNumerico throws for a non-numeric lot code, which aborts the whole call
                // through the catch with a rollback.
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
                    // Unknown lot code: a new lot_id is reserved from the branch sequence and the
                    // lot is inserted below under the client's code.
                    loteId = DBUtil.getSequencia(st, "loteapoio", filial);
                }
            }
            if ( criarLote )
            {
                // A call without a lot code reaches here with an empty loteId and always creates a
                // new lot whose lot_codigo is null, so each such call makes a separate lot.
                if ( Funcoes.textoVazio(loteId) )
                    loteId = DBUtil.getSequencia(st, "loteapoio", filial);
                // Grava o novo lote
                buf.delete(0, buf.length());
                // lot_datahora combines the client's data text and the call's start time,
                // separated by one space, and passes through StringUtil.textoDB as a whole.
                buf.append("insert into loteapoio(fil_codigo, lot_id, con_codigo, lot_codigo, lot_datahora) values (");
                buf.append(filial);
                buf.append(", ");
                buf.append(loteId);
                buf.append(", ");
                buf.append(convenio);
                buf.append(", ");
                buf.append(Funcoes.textoVazio(codigoLote) ? "null" : valorNumerico(codigoLote));
                buf.append(", '");
                buf.append(StringUtil.textoDB(dataLote + " " + hora));
                buf.append("')");

                escreverLog(buf.toString());
                conexao.executeUpdate(filial, st, buf.toString(), true);

                escreverLog("Lote criado com sucesso");
            }

            // The answer starts with sucesso true before any requisition is written; an exception
            // later discards the builder and returns the error text instead.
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
                // Each requisition receives a fresh local code from the branch sequence; the
                // client's own code is kept as req_codigoapoiado and echoed back beside the local
                // one.
                String codigoRequisicao = DBUtil.getSequencia(st, "requisicao", filial);
                String dataRequisicao = StringUtil.getValor(r, "data");
                String codigoRequisicaoApoio = StringUtil.getValor(r, "codigo");
                // In version 1.0 each exam is an examerequisicao element with codigo and material
                // children.
                String [] exames = StringUtil.getValores(StringUtil.getValor(r, "exames"), "examerequisicao", true);

                // The delivery forecast starts at the current time and is raised to the latest
                // exam forecast. Example: exams due in 2 and in 5 days give the 5-day date and its
                // time to the header.
                Date dataMaxPrevisao = c.getTime();
                double totalRequisicao = 0;
                int cont = 0;
                ArrayList<String> insertExames = new ArrayList<>();

                // Monta os comandos dos exames da requisição do convênio
                for ( String exame : exames )
                {
                    // Two fresh statements per exam: st1 for the agreement, material and exam
                    // lookups, st3 for the delivery date calculation.
                    Statement st1 = conexao.getStatement();
                    Statement st3 = conexao.getStatement();

                    String codigoExame = StringUtil.getValor(exame, "codigo");
                    String codigoMaterial = StringUtil.getValor(exame, "material");

                    // Agreement data is reloaded for every exam. The key-derived convenio always
                    // parses, but a non-numeric material code makes Integer.parseInt throw on the
                    // next lookup and aborts the lot.
                    DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st1);
                    if ( dadosConvenio == null )
                    {
                        // A missing agreement, material or exam stops the whole lot: abandonaLote
                        // rolls back whatever this call already wrote, including the lot row and
                        // earlier requisitions, and returns the erro text.
                        return abandonaLote("<erro>Não foi possível recuperar dados do convênio " + convenio + " </erro>", st1, st3);
                    }

                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st1);
                    if ( dadosMaterial == null )
                    {
                        return abandonaLote("<erro>Não foi possível recuperar dados do material " + codigoMaterial + " </erro>", st1, st3);
                    }

                    DadosExames dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st1);
                    if ( dadosExame == null )
                    {
                        return abandonaLote("<erro>Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial + " </erro>", st1, st3);
                    }
                    // Prices the exam for this agreement and requisition. The insert below takes
                    // the exam value, CH, material value, cost, UCO and porte from dadosExame's
                    // getters after this call.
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

                    // A null forecast leaves the maximum unchanged, so exams without a forecast
                    // never move the header's delivery date.
                    Date dataPrevisao = ExameUtil.calculaDataEntrega(filial, dadosExame.getCodPrazo(), codigoExame, codigoMaterial, convenio, st3);

                    if ( (dataPrevisao != null) && dataPrevisao.after(dataMaxPrevisao) )
                    {
                        dataMaxPrevisao = dataPrevisao;
                    }

                    // The requisition total is the running sum of exam values as a double; for
                    // example 12.50 and 30.00 give 42.5, which Funcoes.limpaDecimal formats for
                    // the header.
                    totalRequisicao += dadosExame.getValorExame().doubleValue();

                    bui.setLength(0);
                    // Each exam row starts in situation F with the exam date set to the
                    // requisition date, and the authorization, no-billing, excluded and urgent
                    // flags false.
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
                    // codigoMaterial is appended unquoted; it already passed Integer.parseInt in
                    // the material lookup, so it is an integer.
                    bui.append(codigoMaterial).append(", ");
                    bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorMaterial()))).append(", ");
                    bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
                    bui.append("false, ");
                    bui.append("false, ");
                    // cont is the exam's zero-based position in the requisition, written as
                    // exr_ordem; the first exam gets 0.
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
                    // A matching history row records situation F for the same exam, attributed to
                    // the service user, with the current date and minute.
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

                // The header can be built only after every exam is priced, because it carries the
                // total and the latest forecast; the queued exam rows are therefore written after
                // it.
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
                // The requesting doctor is always the default doctor from the local settings,
                // never one sent by the client.
                bui.append("'").append(ParametrosLocais.getParametro("medicoUFPadraoRMI")).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI")).append("', ");
                // paciente must hold the local patient code returned by enviarPaciente. A
                // non-numeric value throws IllegalArgumentException and aborts the whole lot.
                bui.append(valorNumerico(StringUtil.getValor(r, "paciente"))).append(", ");
                bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
                // Billing date and billing time are the moment the requisition loop started
                // (calendar c), while req_data and req_hora keep the client's values.
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
                bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
                bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
                bui.append("0, ");
                // The header's forecast time is the time part of dataMaxPrevisao, so when no exam
                // forecast is later than the start, the header gets the current time.
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
                bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "hora"))).append("', ");
                bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "tipoIdade"))).append("', ");
                bui.append(valorNumerico(StringUtil.getValor(r, "idade"))).append(", ");
                bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
                bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                // The station code is appended unquoted, so the local estacaoPadraoRMI setting has
                // to be numeric.
                bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
                // Addition and discount amounts and their percentages start at zero,
                // collection-screen flag false, and the materials and exams value columns 0; only
                // req_total carries the summed price.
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
                // Links the requisition to the lot, whether the lot was just created or reused.
                bui.append("insert into loteapoiorequisicao(fil_codigo, lot_id, req_codigo) values (");
                bui.append(filial);
                bui.append(", ");
                bui.append(loteId);
                bui.append(", ");
                bui.append(codigoRequisicao);
                bui.append(")");

                escreverLog(bui.toString());
                conexao.executeUpdate(filial, st, bui.toString(), true);

                // Rows are written in the order they were queued: each exam row followed by its
                // situation row.
                for ( String s : insertExames )
                {
                    escreverLog(s);
                    conexao.executeUpdate(filial, st, s, true);
                }

                // Grava informações do exame e material para exportação às filiais
                for ( String exame : exames )
                {
                    String codigoExame = StringUtil.getValor(exame, "codigo");
                    String codigoMaterial = StringUtil.getValor(exame, "material");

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

                // Labels are generated for every requisition but added to the answer only when the
                // agreement does not set con_apoiosemetiqueta; they go through StringUtil.textoXML
                // first.
                String etiquetas = Impressao.getEtiquetaColetaApoio(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(), conexao.getStatement(), true);

                if ( !semEtiquetas )
                    xml.escrever("etiqueta", StringUtil.textoXML(etiquetas));

                xml.fechar("requisicao");
            }

            xml.fechar("valor");

            xml.fechar("parametro");
            xml.fechar("parametros");

            // arquivaSQL is called only here, after every requisition, link, exam row and label
            // has been processed.
            conexao.arquivaSQL();
        }
        catch ( Exception ex )
        {
            // Any exception rolls back and returns the message and stack trace as plain text,
            // without erro tags and without the hashed wrapper.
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


    /**
     * Cria um lote de requisicoes recebidas pelo laboratorio de apoio
     * @param chave chave de acesso, com filial e convenio
     * @param parametros Conjunto de parametros
     * @return xml de retorno com as requisicoes criadas, ou a mensagem de erro
     */
    private String criarLoteVersao1_1(String chave, String[] parametros) {
        // Version 1.1 lot creation. It differs from 1.0 by checking lot code, patient and age
        // before touching the database, reading exam children codigoExame, codigoMaterial and
        // descricaoMaterial, and storing the material description.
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
            // A lot code that is present but not numeric rejects the whole call before any
            // statement is opened.
            escreverLog("Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Codigo de lote invalido");
            return "<erro> Erro ao receber lote do convênio</erro>";
        }
        // Every requisition must carry numeric paciente and idade. One bad requisition refuses the
        // whole lot before any write, which lets these values be appended to SQL later without
        // further checks.
        for (String r : requisicoes) {
            if (!Funcoes.isNumeric(StringUtil.getValor(r, "paciente"))
                    || !Funcoes.isNumeric(StringUtil.getValor(r, "idade"))) {
                escreverLog("Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Dados de requisicao invalidos");
                return "<erro> Erro ao receber lote do convênio</erro>";
            }
        }
        // Receipt time, joined to the lot date when a new lot is inserted.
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
            // Same agreement settings as version 1.0: label suppression plus the destination and
            // collection codes copied into each header.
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
                // codigoLote was checked numeric above, so it is appended directly.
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
                // No lot code: a new lot_id and a null lot_codigo, so every such call makes a
                // separate lot.
                if (Funcoes.textoVazio(loteId)) {
                    loteId = DBUtil.getSequencia(st, "loteapoio", filial);
                }
                buf.delete(0, buf.length());
                buf.append("insert into loteapoio(fil_codigo, lot_id, con_codigo, lot_codigo, lot_datahora) values (");
                buf.append(filial);
                buf.append(", ");
                buf.append(loteId);
                buf.append(", ");
                buf.append(convenio);
                buf.append(", ");
                buf.append(Funcoes.textoVazio(codigoLote) ? "null" : codigoLote);
                buf.append(", '");
                // Only the client's date passes through StringUtil.textoDB; the time is produced
                // by this server.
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
                // Version 1.1 exam entries are exame elements, unlike the examerequisicao elements
                // read by version 1.0.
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
                    // descricaoMaterial is optional; an empty value stores null in
                    // exr_descricaomaterial.
                    String descricaoMaterial = StringUtil.getValor(exame, "descricaoMaterial");
                    // Dados do convenio...
                    DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st1);
                    if (dadosConvenio == null) {
                        // Missing reference data rolls back everything written so far in this call
                        // and returns the erro text from abandonaLote.
                        return abandonaLote("<erro>Não foi possível recuperar dados do convênio " + convenio + " </erro>", st1, st3);
                    }
                    // Dados do material...
                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st1);
                    // A non-numeric codigoMaterial already threw in the Integer.parseInt above;
                    // the catch then rolls back the lot.
                    if (dadosMaterial == null) {
                        return abandonaLote("<erro>Não foi possível recuperar dados do material " + codigoMaterial + " </erro>", st1, st3);
                    }
                    // Dados do exame...
                    DadosExames dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st1);
                    if (dadosExame == null) {
                        return abandonaLote("<erro>Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial + " </erro>", st1, st3);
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
                    // The column list differs from version 1.0: exr_descricaomaterial is written
                    // and exr_urgente is not.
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
                // paciente was validated numeric before the transaction began, so it is appended
                // as received.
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
                // Header first, then the lot link, then the exam rows, the same order as version
                // 1.0.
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
                    String codigoExame = StringUtil.getValor(exame, "codigoExame");
                    String codigoMaterial = StringUtil.getValor(exame, "codigoMaterial");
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
                // Exports the requisition for web access using two new statements from conexao.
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
            // Labels are produced inside the try, so a label failure also rolls back the whole
            // lot.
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
            // Errors come back as plain message and stack text, the same shape as version 1.0.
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
        // Returns the exams of one local requisition whose situation makes them reportable. The
        // code must pass Funcoes.isNumeric before it is appended to the SQL.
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
            // Exams marked excluded are never listed.
            buf.append(" and exr_excluido = false ");
            escreverLog(buf.toString());
            ResultSet rs = null;
            try {
                rs = st.executeQuery(buf.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "exames");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                while (rs.next()) {
                    xml.abrir("examerequisicao");
                    // Each exam is reported as code and material only; the result itself is not
                    // part of this answer.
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
            xml.fechar("parametro");
            xml.fechar("parametros");
            conexao.fecharStatement(st);
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }
        // The answer is stamped version 1.0 and names the operation getRequisicao.
        return this.montaXmlRetorno("1.0", "getRequisicao", xml.getXML());
    }


    /**
     * Sends the header data of every requisition queued in exportaapoio for this branch and
     * agreement since the last drain.
     */
    public String getRequisicoes(String chave) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        escreverLog("Obtendo informacoes de requisicao para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // getOperacao returns concatenated requisicao fragments and marks them exported; only
            // their codigo child is used here.
            buf.append(getOperacao(st, st2, filial, convenio, "requisicao"));
            String[] requisicoes = StringUtil.getValores(buf.toString(), "requisicao");
            buf.delete(0, buf.length());
            buf.append("select a.req_codigoapoiado, a.req_codigo, a.sit_codigo, a.med_conselho, a.med_crm, ");
            buf.append("a.req_data, ");
            buf.append("a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
            buf.append("a.req_totpago, a.req_total, a.med_uf, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
            buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
            buf.append("a.req_titular, a.req_altura, a.req_peso, ");
            buf.append("a.req_datarequisicao, a.req_neonato ");
            buf.append("from requisicao a ");
            buf.append("where a.fil_codigo = ");
            buf.append(filial);
            // One prepared statement is reused for all codes, and deleted requisitions are
            // filtered out by req_excluida.
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.req_excluida = false ");
            PreparedStatement pst = conexao.getPreparedStatement(buf.toString());
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome","requisicoes");
            xml.escrever("tipo","lista");
            xml.abrir("valor");
            for (String r : requisicoes) {
                String codigo = StringUtil.getValor(r, "codigo");
                // Non-numeric codes are skipped silently. Integer.parseInt still throws for
                // numeric codes beyond the int range, which rolls back through the catch.
                if(Funcoes.isNumeric(codigo)){
                    pst.setInt(1, Integer.parseInt(codigo));
                    ResultSet rs = conexao.executeQuery(pst);
                    // inicia a descricao da requisicao
                    xml.abrir("requisicao");
                    // A code with no live requisition still produces an empty requisicao element.
                    if(rs.next()){
                        xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                        xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                        xml.escrever("situacao", rs.getString("sit_codigo"));
                        xml.escrever("medicoConselho", rs.getString("med_conselho"));
                        xml.escrever("medicoCrm",rs.getString("med_crm"));
                        xml.escrever("medicoUf",rs.getString("med_uf"));
                        xml.escrever("data",Funcoes.formataData("MM/dd/yyyy",rs.getDate("req_data")));
                        xml.escrever("dataFatura",Funcoes.formataData("MM/dd/yyyy",rs.getDate("req_dtfatura")));
                        // Flag columns are reported as true only when they hold T in either case;
                        // any other value becomes false.
                        xml.escrever("urgente",rs.getString("req_urgente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dataEntregaPrevista",Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dataentregaprev")));
                        xml.escrever("dadosClinicos",rs.getString("req_dclinicos"));
                        xml.escrever("observacao",rs.getString("req_obs"));
                        xml.escrever("totalPago",rs.getString("req_totpago"));
                        xml.escrever("total",rs.getString("req_total"));
                        xml.escrever("horaEntregaPrevista",Funcoes.formataData("HH:mm", rs.getDate("req_horaentregaprev")));
                        xml.escrever("horaFatura",Funcoes.formataData("HH:mm", rs.getDate("req_horafatura")));
                        xml.escrever("hora",Funcoes.formataData("HH:mm", rs.getDate("req_hora")));
                        xml.escrever("gestante",rs.getString("req_gestante").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dum",Funcoes.formataData("MM/dd/yyyy",rs.getDate("req_dum")));
                        xml.escrever("tipoIdade",rs.getString("req_anomes"));
                        xml.escrever("idade",rs.getString("req_idade"));
                        xml.escrever("avisarPaciente",rs.getString("req_avisarpaciente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("titular",rs.getString("req_titular"));
                        xml.escrever("altura",rs.getString("req_altura"));
                        xml.escrever("peso",rs.getString("req_peso"));
                        xml.escrever("dataRequisicao",Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_datarequisicao")));
                        xml.escrever("neoNatal",rs.getString("req_neonato").equalsIgnoreCase("T") ? "true" : "false");
                    }
                    xml.fechar("requisicao");
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            
            // Commits after the answer is complete; on any exception anulaSQL is attempted instead
            // and an erro with the message is returned.
            conexao.arquivaSQL();
            return montaXmlRetorno("1.0", "getRequisicoes", xml.getXML());
        } catch (Exception ex) {
            try{
                conexao.anulaSQL();
            } catch(Exception e){}
            return "<erro>Erro ao recuperar requisicoes.</erro><mensagem>"+ex.getMessage()+"</mensagem>";
        } finally{
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
    }

    
    /**
     * Returns one exam's result and its metadata for a given local requisition, exam code and
     * material.
     */
    private String getExameRequisicao(String chave, String versao, String[] parametros){
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String requisicao = "";
        String exame = "";
        String material = "";
        Statement st = conexao.getStatement();
        // requisicao, exame and material come from the parameters; requisicao and material must
        // parse as int below, or the catch returns the exception message as erro.
        for(String s: parametros){
            if(StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicao")){
                requisicao = StringUtil.getValor(s, "valor");
            } else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("exame")){
                exame = StringUtil.getValor(s, "valor");
            } else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("material")){
                material = StringUtil.getValor(s, "valor");
            }
        }
        escreverLog("Obtendo informacoes do exame " + exame +" na requisicao " + requisicao + " para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try{
            // The branch is checked numeric because it is appended to the SQL; the other three
            // values are bound as parameters.
            verificaCodigoNumerico(filial);
            // pegaResultadoExame is a database function called in the select to supply the stored
            // result of the row.
            buf.append(" select pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
            buf.append(" a.exr_datadigita, a.met_codigo, b.met_descricao, a.exr_situacao from examerequisicao a ");
            buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
            buf.append(" where ");
            buf.append(" a.fil_codigo = ").append(filial).append(" and ");
            buf.append(" a.req_codigo = ? and ");
            buf.append(" a.exa_codigo = ? and ");
            buf.append(" a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");
            String xmlResultado = "";
            String dataResultado = "";
            String metodoResultado = "";
            String metodoDescricao = "";
            String situacaoExame = "";
            escreverLog(buf.toString());
            ResultSet rs = null;
            try{
                // valores recebidos do cliente vao como parametros da consulta
                PreparedStatement pst = conexao.getPreparedStatement(buf.toString());
                pst.setInt(1, Integer.parseInt(requisicao));
                pst.setString(2, exame);
                pst.setInt(3, Integer.parseInt(material));
                rs = conexao.executeQuery(pst);
                // No row leaves every field empty; the answer still carries all parameters, with
                // empty values.
                if(rs.next()){
                    // Version 1.0 converts the stored result with
                    // Resultado.getResultadoExportacao; 1.1 sends it compressed by
                    // StringUtil.compactar; any other version leaves it empty.
                    if(versao.equalsIgnoreCase("1.0")){
                        xmlResultado = Resultado.getResultadoExportacao(rs.getString("exr_resultado"), true);
                    } else if(versao.equalsIgnoreCase("1.1")){
                        xmlResultado = StringUtil.compactar(rs.getString("exr_resultado"));
                    }
                    dataResultado = Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita"));
                    metodoResultado = rs.getString("met_codigo");
                    metodoDescricao = rs.getString("met_descricao");
                    situacaoExame = rs.getString("exr_situacao");
                }
            } finally{
                if(rs!=null) rs.close();
            }
            // parametros
            xml.abrir("parametros");
            // parametro de requisicao
            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo","numero");
            xml.escrever("valor",requisicao);
            xml.fechar("parametro");
            // parametro de exame
            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo","texto");
            xml.escrever("valor",exame);
            xml.fechar("parametro");
            // parametro de material
            xml.abrir("parametro");
            xml.escrever("nome", "material");
            xml.escrever("tipo","numero");
            xml.escrever("valor",material);
            xml.fechar("parametro");
            // parametro de data de resultado
            xml.abrir("parametro");
            xml.escrever("nome", "dataResultado");
            xml.escrever("tipo","Data");
            xml.escrever("valor",dataResultado);
            xml.fechar("parametro");
            // parametro de metodo
            xml.abrir("parametro");
            xml.escrever("nome", "codigoMetodo");
            xml.escrever("tipo","numero");
            xml.escrever("valor",metodoResultado);
            xml.fechar("parametro");
            // parametro de descricao do metodo
            xml.abrir("parametro");
            xml.escrever("nome", "descricaoMetodo");
            xml.escrever("tipo","texto");
            xml.escrever("valor",metodoDescricao);
            xml.fechar("parametro");
            // parametro de resultado
            xml.abrir("parametro");
            // A partial result (situation P) is withheld, with an empty value, unless
            // enviaExameParcial is true. Example: with the setting false, a P exam returns
            // situation P and no result.
            if(situacaoExame.equalsIgnoreCase("P") && 
                    (Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial")) ||
                    ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("false"))){
                xml.escrever("nome", "resultado");
                xml.escrever("tipo","xml");
                xml.escrever("valor","");
                xml.fechar("parametro");
            } else {
                xml.escrever("nome", "resultado");
                xml.escrever("tipo","xml");
                xml.escrever("valor",xmlResultado);
                xml.fechar("parametro");
            }
            // parametro de situacao
            xml.abrir("parametro");
            xml.escrever("nome", "situacao");
            xml.escrever("tipo","texto");
            xml.escrever("valor",situacaoExame);
            xml.fechar("parametro");
            // parametro de exames parciais
            xml.abrir("parametro");
            xml.escrever("nome","considerarparcial");
            xml.escrever("tipo", "boolean");
            // considerarparcial tells the client which partial-result rule was applied.
            xml.escrever("valor", ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("true") ? "true" : "false");
            xml.fechar("parametro");
            
            xml.fechar("parametros");
            conexao.fecharStatement(st);
        } catch(Exception e){
            return "<erro>" + e.getMessage() + "</erro>";
        }
        // The answer names the operation getRequisicao, not getExameRequisicao.
        return montaXmlRetorno(versao, "getRequisicao", xml.getXML());
    }

    
    /**
     * Reports situation, dates and result metadata for exams queued in exportaapoio, or their
     * removal.
     */
    public String getExamesRequisicao(String chave){
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        escreverLog("Obtendo situacao/resultados de exames para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try{
            // Each examerequisicao fragment from getOperacao carries codigo (the local
            // requisition), exame, material and operacao.
            buf.append(getOperacao(st, st2, filial, convenio, "examerequisicao"));
            String[] exames = StringUtil.getValores(buf.toString(), "examerequisicao");
            buf.delete(0, buf.length());
            buf.append("select a.req_codigo, b.req_codigoapoiado, a.exr_situacao,  ");
            buf.append("a.exr_datamaterial, a.exr_datadigita, a.exr_dataassina, ");
            buf.append("a.exr_dataentregaprev, ");
            buf.append("a.exr_resposta, a.met_codigo, a.usr_codassina, ");
            buf.append("a.exa_codigo, a.mco_codigo, ");
            buf.append("a.exr_descricaomaterial, ");
            buf.append("a.exr_obs, a.exr_datacortesia, a.usr_codcortesia, ");
            buf.append("a.exr_data, a.exr_intervalojejum, ");
            buf.append("a.exr_codexameorigem, a.exr_codmatorigem ");
            buf.append("from examerequisicao a ");
            buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(filial);
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.exa_codigo = ?");
            buf.append(" and a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");
            buf.append(" and b.req_excluida = false ");
            PreparedStatement pst = conexao.getPreparedStatement(buf.toString());
            
            // parametros
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome","requisicoes");
            xml.escrever("tipo","lista");
            xml.abrir("valor");
            for(String s : exames){
                String codigo = StringUtil.getValor(s, "codigo");
                String exame = StringUtil.getValor(s, "exame");
                String material = StringUtil.getValor(s, "material");
                String operacao = StringUtil.getValor(s, "operacao");
                // Entries without a numeric requisition and a numeric material are skipped.
                if(Funcoes.isNumeric(codigo) && Funcoes.isNumeric(material)){
                    pst.setInt(1, Integer.parseInt(codigo));
                    pst.setString(2, exame);
                    pst.setInt(3, Integer.parseInt(material));
                    ResultSet rs = conexao.executeQuery(pst);
                    // Operation D reports a removal keyed by the client's own requisition code,
                    // read through st2; the exam query result is not consulted in this case.
                    if(!Funcoes.textoVazio(operacao) && operacao.equalsIgnoreCase("D")){
                        // exame foi excluido
                        StringBuilder bui = new StringBuilder();
                        bui.append("select req_codigoapoiado from requisicao where fil_codigo = ");
                        bui.append(filial);
                        bui.append(" and req_codigo = ");
                        bui.append(codigo);
                        ResultSet rDelete = conexao.executeQuery(st2, bui.toString());
                        if(rDelete.next()){
                            xml.abrir("requisicao_excluir");
                            xml.escrever("codigoApoio", rDelete.getString("req_codigoapoiado"));
                            xml.escrever("exame",exame);
                            xml.escrever("material",material);
                            xml.fechar("requisicao_excluir");
                        }
                    // inclui um exame exportado
                    } else if(rs.next()){
                        // Any other operation reports the exam's current state when it is still
                        // live; excluded exams or requisitions produce nothing.
                        xml.abrir("requisicao");
                        xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                        xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                        xml.escrever("exame",exame);
                        xml.escrever("material",material);
                        xml.escrever("situacao",rs.getString("exr_situacao"));
                        xml.escrever("dataMaterial",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datamaterial")));
                        xml.escrever("dataDigitacao", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita")));
                        xml.escrever("dataAssinatura", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataassina")));
                        xml.escrever("dataEntregaPrevista",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataentregaprev")));
                        xml.escrever("resposta",rs.getString("exr_resposta"));
                        xml.escrever("metodo", rs.getString("met_codigo"));
                        xml.escrever("usuarioAssinatura",rs.getString("usr_codassina"));
                        xml.escrever("materialDescricao",rs.getString("exr_descricaomaterial"));
                        xml.escrever("observacao",rs.getString("exr_obs"));
                        xml.escrever("dataCortesia",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datacortesia")));
                        xml.escrever("usuarioCortesia",rs.getString("usr_codcortesia"));
                        xml.escrever("data",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_data")));
                        xml.escrever("tempoJejum",Funcoes.formataData("HH:mm", rs.getDate("exr_intervalojejum")));
                        xml.escrever("exameOrigem",rs.getString("exr_codexameorigem"));
                        xml.escrever("materialOrigem",rs.getString("exr_codmatorigem"));
                        xml.fechar("requisicao");
                    }
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            // Commit keeps the exported marks. SQL failures roll back and return message and stack
            // trace inside erro.
            conexao.arquivaSQL();
        } catch(SQLException e){
            try{
               conexao.anulaSQL();
            } catch(Exception e1){}
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for(StackTraceElement s : e.getStackTrace()){
               tmp.append(s.toString()).append("\n");
            }
            return "<erro>"+tmp.toString()+"</erro>";
        } catch(XMLStringBuilderException e){
            return "<erro>"+e.getMessage()+"</erro>";
        } finally{
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
        // Named getExameRequisicao in the answer.
        return montaXmlRetorno("1.0", "getExameRequisicao", xml.getXML());
    }

    
    /**
     * Builds the fragment that getListagemExames later parses back: an excluir element with a
     * codigo child and, only for a non-empty material, a material child. Example: exam A1 with
     * material 3 gives both children.
     */
    private String geraTagExclusao(String exame, String material){
        StringBuilder buf = new StringBuilder();
        buf.append("<excluir>");
        buf.append("<codigo>").append(exame).append("</codigo>");
        if(!Funcoes.textoVazio(material)){
            buf.append("<material>").append(material).append("</material>");
        }
        buf.append("</excluir>");
        return buf.toString();
    }

    
    /**
     * Guard used before a code is appended to SQL text. A value Funcoes.isNumeric rejects becomes
     * SQLException Codigo invalido, which the handlers' catches turn into erro answers.
     */
    private static void verificaCodigoNumerico(String valor) throws SQLException{
        if(!Funcoes.isNumeric(valor)){
            throw new SQLException("Codigo invalido");
        }
    }

    
    /**
     * Drains the change queue: reads the unexported exportaapoio rows of one branch, agreement and
     * table, marks each exported, and returns their epa_operacao fragments concatenated in
     * epa_codigo order.
     */
    private String getOperacao(Statement st, Statement st2, String filial, String convenio, String tabela) throws SQLException{
        escreverLog("Buscando novas atualizacoes para o convenio " + convenio +" na filial " + filial + " na tabela " + tabela);
        // Both codes are checked numeric because they are appended to the SQL; tabela is appended
        // as given, and every caller passes a fixed table name.
        verificaCodigoNumerico(filial);
        verificaCodigoNumerico(convenio);
        StringBuilder bui = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        bui.append("select epa_codigo, epa_operacao from exportaapoio where fil_codigo = ");
        bui.append(filial);
        bui.append(" and con_codigo = ");
        bui.append(convenio);
        bui.append(" and epa_tabela = '");
        bui.append(tabela);
        // A null epa_exportado counts as not exported.
        bui.append("' and (epa_exportado = false or epa_exportado is null) order by epa_codigo ");
        ResultSet rs = conexao.executeQuery(st, bui.toString());
        bui.delete(0, bui.length());
        // rs stays open on st while the updates go through st2; running them on st would close rs.
        while(rs.next()){
            buf.delete(0, buf.length());
            buf.append("update exportaapoio set epa_exportado = true where fil_codigo = ");
            buf.append(filial);
            buf.append(" and epa_codigo = ");
            buf.append(rs.getString("epa_codigo"));
            escreverLog(buf.toString());
            // Each row is marked as soon as it is read; the callers follow with arquivaSQL on
            // success or anulaSQL on failure.
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            // deleta exportacoes antigas que ja foram enviadas para o apoio
            buf.delete(0, buf.length());
            // Exported rows older than 60 days are purged for the whole branch and agreement. The
            // delete runs once per row read, so reading 3 rows issues it 3 times.
            buf.append("delete from exportaapoio where fil_codigo = ").append(filial);
            buf.append(" and con_codigo = ").append(convenio);
            buf.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            // Fragments are joined with no separator. Example: two rows holding one cidade element
            // each return both elements back to back, which callers split with
            // StringUtil.getValores.
            bui.append(rs.getString("epa_operacao"));
        }
        return bui.toString();
    }


    /**
     * Builds version 1.0 exam XML: code, description and diagnosis, then each allowed material
     * with its delivery deadline and the report models for the agreement's apoio layout.
     */
    private XMLStringBuilder xmlExameVersao1_0 (String filial, String codigoConvenio, String exame, String material) {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // Three statements for the three nesting levels; consultar prepares its own statement
            // on their connection, so they mainly supply that connection.
            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            Statement st3 = conexao.getStatement();

            String layCodigo = "";

            this.escreverLog("Obtendo xml do exame " + exame + " para o convenio " + codigoConvenio +
                " na filial " + filial);

            // Obtem o layout de apoio do convenio
            StringBuilder buf = new StringBuilder();
            // lay_codigoapoio selects which report models are sent; getInt reads NULL as 0, so an
            // agreement without apoio layout matches models of layout 0.
            buf.append("select lay_codigoapoio from convenios where fil_codigo = ");
            buf.append(numero(filial)).append(" and con_codigo = ").append(numero(codigoConvenio));
            ResultSet rs = conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                layCodigo = Integer.toString(rs.getInt("lay_codigoapoio"));
            }

            // Dados do exame
            buf.setLength(0);
            buf.append("select a.exa_codigo, a.exa_descricao, a.exa_diagnostico, a.exa_interferencia ");
            buf.append("from exames a ");
            buf.append("where a.fil_codigo = ");
            buf.append(numero(filial));
            // The exam code is text and goes through consultar as a bound parameter; the branch
            // passes numero first.
            buf.append(" and exa_codigo = ?");
            rs = consultar(st, buf.toString(), exame);

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo", "xml");
            xml.abrir("valor");

            // An unknown exam leaves the valor element empty.
            if (rs.next()) {
                xml.abrir("exame");
                xml.escrever("codigo", rs.getString("exa_codigo"));
                // Texts pass through StringUtil.tratarEntidadesHTML, and br tags in the diagnosis
                // become newlines.
                xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs.getString("exa_descricao")));
                xml.escrever("diagnostico", StringUtil.tratarEntidadesHTML(rs.getString("exa_diagnostico")).replaceAll("<br>", "\n"));

                xml.abrir("materiais");

                // Dados do material
                buf.setLength(0);
                buf.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
                buf.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
                buf.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
                buf.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
                buf.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
                buf.append("b.prz_descricao, c.met_descricao, d.mco_descricao ");
                buf.append("from examematcoleta a ");
                buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
                buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
                buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(numero(filial));
                buf.append(" and a.exa_codigo = ?");
                // An empty material sends every material not flagged emc_proibidoapoio; a given
                // one restricts the list to it.
                if (!Funcoes.textoVazio(material)) {
                    buf.append(" and a.mco_codigo = ").append(numero(material));
                }
                buf.append(" and a.emc_proibidoapoio = false ");

                ResultSet rs2 = consultar(st2, buf.toString(), rs.getString("exa_codigo"));
                while (rs2.next()) {
                    xml.abrir("material");
                    xml.escrever("codigo", rs2.getString("mco_codigo"));
                    xml.escrever("prazoEntrega", StringUtil.tratarEntidadesHTML(rs2.getString("prz_descricao")));
                    xml.abrir("modelos");

                    // Modelo de laudo
                    buf.setLength(0);
                    // Models come from examelayoutmetodo for the exam, material and layout, each
                    // with its method, age range and the format attributes from
                    // DialogoConfigurador.
                    buf.append("select a.*, b.met_descricao from examelayoutmetodo a ");
                    buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo");
                    buf.append(" where a.fil_codigo = ").append(numero(filial)).append(" and ");
                    buf.append(" a.exa_codigo = ? and ");
                    buf.append(" a.mco_codigo = ").append(numero(rs2.getString("mco_codigo"))).append(" and ");
                    buf.append(" a.lay_codigo = ").append(layCodigo);
                    ResultSet rs3 = consultar(st3, buf.toString(), rs2.getString("exa_codigo"));
                    while (rs3.next()) {
                        xml.abrir("modelo");
                        xml.abrir("metodo");
                        xml.escrever("codigo", rs3.getString("met_codigo"));
                        xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs3.getString("met_descricao")));
                        xml.fechar("metodo");
                        xml.abrir("idade");
                        xml.escrever("idadeInicio", rs3.getString("ela_idadeini"));
                        xml.escrever("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
                        xml.escrever("idadeFim", rs3.getString("ela_idadefim"));
                        xml.escrever("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
                        xml.fechar("idade");
                        xml.escrever("formato", DialogoConfigurador.getAtributosParaExportacao(rs3.getString("elm_formato"), true));
                        xml.fechar("modelo");
                    }

                    rs3.close();
                    xml.fechar("modelos");
                    xml.fechar("material");
                }

                xml.fechar("materiais");
                xml.fechar("exame");
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            conexao.fecharStatement(st3);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        } catch (SQLException e) {
            // Any SQL or XML failure discards the partial XML and returns a builder holding only
            // an erro element, which getExame still wraps as a normal answer.
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        } catch (XMLStringBuilderException e) {
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        }
        return xml;
    }

    /**
     * Builds version 1.1 exam XML: more exam fields, the exam's sectors, and for each allowed
     * material its settings, the agreement-specific deadline and its principles.
     */
    private XMLStringBuilder xmlExameVersao1_1 (String filial, String codigoConvenio, String exame, String material) {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            Statement st3 = conexao.getStatement();

            this.escreverLog("Obtendo xml do exame " + exame + " para o convenio " + codigoConvenio +
                " na filial " + filial);

            // Dados do exame
            StringBuilder buf = new StringBuilder();
            buf.setLength(0);
            buf.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
            buf.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
            buf.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
            buf.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
            buf.append("from exames a ");
            buf.append("where a.fil_codigo = ");
            buf.append(numero(filial));
            buf.append(" and exa_codigo = ?");
            ResultSet rs = consultar(st, buf.toString(), exame);

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo", "xml");
            xml.abrir("valor");

            if (rs.next()) {
                xml.abrir("exame");
                xml.escrever("codigo", rs.getString("exa_codigo"));
                // Text fields pass through StringUtil.textoDB here, unlike the HTML entity
                // treatment of version 1.0.
                xml.escrever("descricao", StringUtil.textoDB(rs.getString("exa_descricao")));
                xml.escrever("sexo", StringUtil.textoDB(rs.getString("exa_sexo")));
                xml.escrever("horaEntrada", StringUtil.textoDB(rs.getString("exa_horaentrada")));
                xml.escrever("horaSaida", StringUtil.textoDB(rs.getString("exa_horasaida")));
                xml.escrever("filtro", StringUtil.textoDB(rs.getString("exa_filtro")));
                xml.escrever("diagnostico", StringUtil.textoDB(rs.getString("exa_diagnostico")));
                xml.escrever("interferencia", StringUtil.textoDB(rs.getString("exa_interferencia")));
                xml.escrever("sinonimo", StringUtil.textoDB(rs.getString("exa_sinonimo")));
                xml.escrever("idadeMaxima", StringUtil.textoDB(rs.getString("exa_idademax")));
                xml.escrever("idadeMinima", StringUtil.textoDB(rs.getString("exa_idademin")));
                xml.escrever("idadeMaximaTipo", StringUtil.textoDB(rs.getString("exa_idademaxtipo")));
                xml.escrever("idadeMinimaTipo", StringUtil.textoDB(rs.getString("exa_idademintipo")));
                xml.escrever("qtdeAmostras", StringUtil.textoDB(rs.getString("exa_qtdeamostras")));
                xml.escrever("autorizacao", StringUtil.textoDB(rs.getString("exa_autorizacao")));
                xml.escrever("proibido", rs.getBoolean("exa_proibido") ? "true" : "false");

                xml.abrir("setores");
                buf.setLength(0);
                // Sectors are listed per exam with their default flag.
                buf.append("select exa_codigo, set_codigo, ese_default from examesetor where fil_codigo = ");
                buf.append(numero(filial));
                buf.append(" and exa_codigo = ?");
                ResultSet rs2 = consultar(st2, buf.toString(), rs.getString("exa_codigo"));
                while (rs2.next()) {
                    xml.abrir("setor");
                    xml.escrever("codigoExame", rs2.getString("exa_codigo"));
                    xml.escrever("codigoSetor", rs2.getString("set_codigo"));
                    xml.escrever("default", rs2.getBoolean("ese_default") ? "true" : "false");
                    xml.fechar("setor");
                }
                // rs2 is closed before the variable is reused for the material query.
                rs2.close();
                xml.fechar("setores");

                xml.abrir("materiais");

                // Dados do material
                buf.setLength(0);
                buf.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
                buf.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
                buf.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
                buf.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
                buf.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
                buf.append("b.prz_descricao, c.met_descricao, d.mco_descricao ");
                buf.append("from examematcoleta a ");
                buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
                buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
                buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(numero(filial));
                buf.append(" and a.exa_codigo = ?");
                if (!Funcoes.textoVazio(material)) {
                    buf.append(" and a.mco_codigo = ").append(numero(material));
                }
                buf.append(" and a.emc_proibidoapoio = false ");

                rs2 = consultar(st2, buf.toString(), rs.getString("exa_codigo"));
                while (rs2.next()) {
                    xml.abrir("material");
                    xml.escrever("codigoExame", rs2.getString("exa_codigo"));
                    xml.escrever("codigo", rs2.getString("mco_codigo"));
                    xml.escrever("default", rs2.getBoolean("emc_default") ? "true" : "false");
                    xml.escrever("pergunta", StringUtil.textoDB(rs2.getString("emc_pergunta")));
                    xml.escrever("preparo", StringUtil.textoDB(rs2.getString("emc_preparo")));
                    xml.escrever("instrucaoColeta", StringUtil.textoDB(rs2.getString("emc_instrcoleta")));
                    xml.escrever("preparoAmostra", StringUtil.textoDB(rs2.getString("emc_prepamostra")));
                    xml.escrever("inadequada", StringUtil.textoDB(rs2.getString("emc_inadequada")));
                    // prazo is the agreement-specific deadline when examematconvenioprazo has one,
                    // otherwise the material's own prz_codigo.
                    xml.escrever("prazo", this.pegaPrazoEntregaConvenio(filial, rs2.getString("prz_codigo"), rs2.getString("exa_codigo"), rs2.getString("mco_codigo"), codigoConvenio));
                    xml.escrever("metodo", rs2.getString("met_codigo"));
                    xml.escrever("ordem", rs2.getString("emc_ordem"));
                    xml.escrever("pagina", rs2.getString("emc_pagina"));
                    xml.escrever("conservacao", StringUtil.textoDB(rs2.getString("emc_conservacao")));
                    xml.escrever("diasConserva", rs2.getString("emc_diasconserva"));
                    xml.escrever("temperaturaInicial", StringUtil.textoDB(rs2.getString("emc_temperaturainicial")));
                    xml.escrever("temperaturaFinal", StringUtil.textoDB(rs2.getString("emc_temperaturafinal")));
                    xml.escrever("referencia", StringUtil.textoDB(rs2.getString("emc_referencia")));
                    xml.escrever("solicitarJejum", rs2.getBoolean("emc_solicitarjejum") ? "true" : "false");
                    xml.escrever("obrigaMedicamento", rs2.getBoolean("emc_obrigamedicamento") ? "true" : "false");
                    xml.escrever("marcarExterno", rs2.getBoolean("emc_marcarexterno") ? "true" : "false");
                    xml.escrever("obrigaDum", rs2.getBoolean("emc_obrigadum") ? "true" : "false");
                    xml.escrever("obrigaPeso", rs2.getBoolean("emc_obrigapeso") ? "true" : "false");
                    xml.escrever("obrigaAltura", rs2.getBoolean("emc_obrigaaltura") ? "true" : "false");
                    xml.escrever("obrigaVolume", rs2.getBoolean("emc_obrigavolume") ? "true" : "false");
                    xml.escrever("obrigaTempoDiurese", rs2.getBoolean("emc_obrigatempodiurese") ? "true" : "false");
                    // prazoDescricao is looked up from the material's own prz_codigo, not from the
                    // agreement-specific code written in prazo.
                    xml.escrever("prazoDescricao", StringUtil.textoDB(this.pegaPrazoDescricao(filial, rs2.getString("prz_codigo"))));
                    xml.escrever("metodoDescricao", StringUtil.textoDB(rs2.getString("met_descricao")));
                    xml.escrever("materialDescricao", StringUtil.textoDB(rs2.getString("mco_descricao")));

                    xml.abrir("principios");

                    // Dados dos principios do material
                    buf.setLength(0);
                    // Principles are listed per exam and material with their message.
                    buf.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem ");
                    buf.append("from examesprincipios ");
                    buf.append("where fil_codigo = ");
                    buf.append(numero(filial));
                    buf.append(" and exa_codigo = ?");
                    buf.append(" and mco_codigo = ").append(numero(rs2.getString("mco_codigo")));
                    
                    ResultSet rs3 = consultar(st3, buf.toString(), rs2.getString("exa_codigo"));
                    while (rs3.next()) {
                        xml.abrir("principio");
                        xml.escrever("codigoExame", rs3.getString("exa_codigo"));
                        xml.escrever("codigoMaterial", rs3.getString("mco_codigo"));
                        xml.escrever("codigoPrincipio", rs3.getString("prc_codigo"));
                        xml.escrever("mensagem", rs3.getString("exp_mensagem"));
                        xml.fechar("principio");
                    }

                    rs3.close();
                    xml.fechar("principios");
                    xml.fechar("material");
                }

                xml.fechar("materiais");
                xml.fechar("exame");
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            conexao.fecharStatement(st3);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        } catch (SQLException e) {
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        } catch (XMLStringBuilderException e) {
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        }
        return xml;
    }


    /**
     * Returns the agreement's override deadline code for an exam and material, or prazoOriginal
     * when none exists. Example: original 4 with an override row holding 7 returns 7.
     */
    private String pegaPrazoEntregaConvenio (String codigoFilial, String prazoOriginal, String exame, String material, String convenio) throws SQLException {
        String retorno = prazoOriginal;
        this.escreverLog("Obtendo prazo de entrega para o convenio " + convenio + " na filial " + codigoFilial +
            " para o exame " + exame + " e o prazo original " + prazoOriginal);
        StringBuilder buf = new StringBuilder();
        buf.append("select prz_codigo from examematconvenioprazo where fil_codigo = ").append(numero(codigoFilial));
        buf.append(" and exa_codigo = ? ");
        buf.append(" and mco_codigo = ").append(numero(material));
        buf.append(" and con_codigo = ").append(numero(convenio));
        Statement st = conexao.getStatement();
        // The exam code is bound as a parameter; branch, material and agreement must pass numero.
        ResultSet rs = consultar(st, buf.toString(), exame);
        if (rs.next()) {
            retorno = rs.getString("prz_codigo");
        }
        rs.close();
        conexao.fecharStatement(st);
        return retorno;
    }

    /**
     * Returns the deadline description, or empty when none. A null prazo passes numero as null and
     * yields the condition prz_codigo = null, which matches no row, so the result is empty.
     */
    private String pegaPrazoDescricao (String codigoFilial, String prazo) throws SQLException {
        String retorno = "";
        this.escreverLog("Obtendo descrição do prazo de entrega na filial " + codigoFilial + " para o o prazo " + prazo);
        StringBuilder buf = new StringBuilder();
        buf.append("select prz_descricao from prazoentrega where fil_codigo = ").append(numero(codigoFilial));
        buf.append(" and prz_codigo = ").append(numero(prazo));
        Statement st = conexao.getStatement();
        ResultSet rs = conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            retorno = rs.getString("prz_descricao");
        }
        conexao.fecharStatement(st);
        return retorno;
    }


    /**
     * Reports the seven settings loaded at startup; only version 1.0 requests are answered.
     */
    private String getParametrosGerais(String xmlRecebimento) {
        String versao = StringUtil.getValor(xmlRecebimento, "versao");
        String retorno = "<erro>Não foi possível recuperar os parâmetros do sistema</erro>";

        this.escreverLog("Obtendo os parâmetros do sistema");

        if (versao.equalsIgnoreCase("1.0")) {
            try {
                XMLStringBuilder xml = new XMLStringBuilder();
                xml.abrir("parametros");

                xml.abrir("parametro");
                xml.escrever("nome", "upperCase");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.upperCase ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "ordenarSetor");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.ordenarSetor ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "conferencia");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.needConferencia ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "mascara");
                xml.escrever("tipo", "texto");
                xml.escrever("valor", this.mascaraFone);
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "layout");
                xml.escrever("tipo", "numero");
                xml.escrever("valor", Integer.toString(this.layCodigo));
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "obrigaDosagem");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.obrigaDosagem ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "buscaCPF");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.buscaCPF ? "true" : "false");
                xml.fechar("parametro");

                xml.fechar("parametros");

                retorno = this.montaXmlRetorno(versao, "getParametrosGerais", xml.getXML());
            } catch (XMLStringBuilderException e) {
                retorno = "<erro>Erro ao recuperar oo parâmetros gerais.</erro><mensagem>"+e.getMessage()+"</mensagem>";
            }
        } else {
            retorno = "<erro>Não foi possível recuperar os parâmetros gerais, versão incorreta do XML.</erro>";
        }

        return retorno;
    }


    /**
     * Reports the highest client requisition code stored for this branch and agreement.
     */
    private String getMaiorCodigoRequisicaoConvenio(String chave) {
        String convenio = this.pegaConvenioChave(chave);
        String filial = this.pegaFilialChave(chave);

        this.escreverLog("Obtendo maior requisicao para o convenio " + convenio + " na filial " + filial);


        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();        
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo", "numero");
            StringBuilder bui = new StringBuilder();
            bui.append("select max(req_codigoapoiado) as maximo from requisicao where fil_codigo = ");
            bui.append(numero(filial)).append(" and con_codigo = ").append(numero(convenio));
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // req_codigoapoiado holds the client's code; the maximum is sent only when
            // Funcoes.isNumeric accepts it, and no requisitions (NULL) gives 0.
            if (rs.next() && Funcoes.isNumeric(rs.getString("maximo"))) {
                xml.escrever("valor", rs.getString("maximo"));
            } else {
                xml.escrever("valor", "0");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
         } catch (SQLException e) {
            return "<erro>"+ e.getMessage() +"</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>"+ e.getMessage() +"</erro>";
        } finally {
            conexao.fecharStatement(st);
        }

        // Named getMaiorCodigoRequisicao in the answer, without the Convenio suffix.
        return this.montaXmlRetorno("1.0", "getMaiorCodigoRequisicao", xml.getXML());
    }


    /**
     * Allows only an optional minus, digits and an optional decimal part before a value is
     * appended to SQL text, and returns it trimmed. Null passes through and is appended as null.
     * Example: a padded -3.50 gives -3.50; 1e3 and empty throw SQLException.
     */
    private static String numero(String valor) throws SQLException {
        if (valor == null) {
            return null;
        }
        String texto = valor.trim();
        if (!texto.matches("-?\\d+(\\.\\d+)?")) {
            throw new SQLException("Valor numérico inválido");
        }
        return texto;
    }


    /**
     * Runs a query with one text parameter on the statement's connection; closeOnCompletion closes
     * the prepared statement once its result set is closed, so callers release it by closing the
     * returned result set.
     */
    private ResultSet consultar(Statement st, String sql, String texto) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        ps.closeOnCompletion();
        ps.setString(1, texto);
        return ps.executeQuery();
    }


    /**
     * Método responsavel por retornar o Modelo do relatório do apoio.
     * 
     * @return XML
     */
    private String getModeloRelatorio() {
        // The report model is the rel_xml row whose code is
        // RelatorioConferenciaEnviados.getModuloAcesso(); this operation needs no key, and a
        // missing row returns an empty value.
        StringBuilder bui = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
        bui.append(RelatorioConferenciaEnviados.getModuloAcesso());
        escreverLog("Obtendo modelo do relatorio");
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "relatorio");
            xml.escrever("tipo", "xml");
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            if (rs.next()) {            
                xml.escrever("valor", rs.getString("rel_xml"));
            } else {
                xml.escrever("valor", "");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getModeloRelatorio", xml.getXML());
    }


    /**
     * Método responsável por retornar as mensagens do convenio indicado e marcar
     * todas as mensagens obtidas como exportadas.
     * 
     * @return String com o XML de resultado
     */
    private String getMensagens(String chave) {
        // Sends unexported messages for the agreement in cme_codigo order and marks each one
        // exported as it is written.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo mensagens para o convenio " + convenio + " na filial " + filial);
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "mensagens");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");
            StringBuilder bui = new StringBuilder("select cme_codigo, cme_data, ");
            bui.append("cme_mensagem, cme_titulo from conveniomensagem where fil_codigo = ");
            // codigo throws SQLException for a non-numeric code; the catch rolls back.
            bui.append(codigo(filial));
            bui.append(" and con_codigo = ");
            bui.append(codigo(convenio));
            bui.append(" and cme_exportado = false order by cme_codigo");
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            while (rs.next()) {
                xml.abrir("mensagem");
                xml.escrever("data", Funcoes.formataData("yyyy-MM-dd HH:mm:ss", rs.getTimestamp("cme_data")));
                xml.escrever("titulo", rs.getString("cme_titulo"));
                xml.escrever("texto", rs.getString("cme_mensagem"));
                xml.fechar("mensagem");
                bui.setLength(0);
                bui.append("update conveniomensagem set cme_exportado = true where fil_codigo = ");
                bui.append(codigo(filial));
                bui.append(" and cme_codigo = ");
                bui.append(rs.getString("cme_codigo"));
                bui.append(" and con_codigo = ");
                bui.append(codigo(convenio));
                // Updates go through st2 while rs remains open on st.
                conexao.executeUpdate(filial, st2, bui.toString(), true);
            }
            // The marks are committed before the closing elements are written.
            conexao.arquivaSQL();
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            try {
                conexao.anulaSQL();
            } catch (Exception e1) {
            }
            escreverLog(e.getMessage());
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getMensagens", xml.getXML());
    }


    /**
     * Método responsável por devolver a imagem do suporte em Base64
     */
    private String getImagemSuporte() {
        // Needs no key. Reads the configured image file, reencodes it through ImageIcon and
        // ImagemUtils.imageToByte, and sends the bytes as a Base64 string; an empty path or a
        // missing file sends an empty value.
        escreverLog("Obtendo imagem do suporte:" + imagemSuporte);
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "imagem");
            xml.escrever("tipo", "texto");
            if (Funcoes.textoVazio(imagemSuporte)) {
                xml.escrever("valor", "");
            } else {
                File f = new File(imagemSuporte);
                if (!f.exists()) {
                    xml.escrever("valor", "");
                } else {
                    ImageIcon ib = new ImageIcon(ImageIO.read(f));
                    xml.escrever("valor", new Base64().encodeAsString(ImagemUtils.imageToByte(ib.getImage())));
                }
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (IOException e) {
            // Read failures become an erro answer.
            return "<erro>" + e.getMessage() + "</erro>";
        }
        return montaXmlRetorno("1.0", "getImagemSuporte", xml.getXML());
    }


    /**
     * Método responsável por retornar a lista de cidades atualmente cadastrada no sistema.
     */
    private String getCidades(String chave, boolean primeiraConexao) {
        // First connection sends every city of the branch; later calls send only the city changes
        // queued in exportaapoio for table cidades.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo cidades para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        // st2 is opened in both modes because getOperacao needs it for its updates.
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select cid_codigo, cid_nome, cid_uf from cidades where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "cidades");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("cidade");
                    xml.escrever("codigo", rs.getString("cid_codigo"));
                    xml.escrever("nome", rs.getString("cid_nome"));
                    xml.escrever("estado", rs.getString("cid_uf"));
                    xml.fechar("cidade");
                }                
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "cidades");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                // The return values are discarded: these calls only make a non-numeric branch or
                // agreement fail with SQLException before getOperacao runs.
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "cidades"));
                lista = StringUtil.getValores(buf.toString(), "cidade");
                for (String s : lista) {
                    String codigo = "";
                    String nome = "";
                    String estado = "";
                    // Each queued cidade fragment lists campo elements by column name; cid_codigo,
                    // cid_nome and cid_uf are picked out, and missing ones stay empty.
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_nome")) {
                            nome = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_uf")) {
                            estado = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("cidade");
                    xml.escrever("codigo", codigo);
                    xml.escrever("nome", nome);
                    xml.escrever("estado", estado);
                    xml.fechar("cidade");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                // Only the incremental mode commits, since only it changed exportaapoio.
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getCidades", xml.getXML());
    }


    /**
     * Método responsável por retornar a lista de bairros atualmente cadastrada no sistema.
     */
    private String getBairros(String chave, boolean primeiraConexao) {
        // Same two modes as getCidades, for table bairro with code and description.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo bairros para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select bai_codigo, bai_descricao from bairro where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "bairros");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("bairro");
                    xml.escrever("codigo", rs.getString("bai_codigo"));
                    xml.escrever("descricao", rs.getString("bai_descricao"));
                    xml.fechar("bairro");
                }                
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "bairros");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "bairro"));
                lista = StringUtil.getValores(buf.toString(), "bairro");
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    // bai_codigo and bai_descricao are read from the campo list.
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("bai_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("bai_descricao")) {
                            descricao = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("bairro");
                    xml.escrever("codigo", codigo);
                    xml.escrever("descricao", descricao);
                    xml.fechar("bairro");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getBairros", xml.getXML());
    }


    /**
     * Método responsável por retornar a lista de medicamentos atualmente cadastrada no sistema.
     */
    private String getMedicamentos(String chave, boolean primeiraConexao) {
        // Same two modes, for table medicamentos with manufacturer, indication and interaction
        // texts.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo medicamentos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select mto_codigo, mto_descricao, mto_fabricante, mto_indicacao, mto_interacao from medicamentos where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicamentos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("medicamento");
                    xml.escrever("codigo", rs.getString("mto_codigo"));
                    xml.escrever("descricao", rs.getString("mto_descricao"));
                    xml.escrever("fabricante", rs.getString("mto_fabricante"));
                    xml.escrever("indicacao", rs.getString("mto_indicacao"));
                    xml.escrever("interacao", rs.getString("mto_interacao"));
                    xml.fechar("medicamento");
                }                
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicamentos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "medicamentos"));
                lista = StringUtil.getValores(buf.toString(), "medicamento");
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    String fabricante = "";
                    String indicacao = "";
                    String interacao = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_descricao")) {
                            descricao = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_fabricante")) {
                            fabricante = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_indicacao")) {
                            indicacao = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_interacao")) {
                            interacao = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("medicamento");
                    xml.escrever("codigo", codigo);
                    xml.escrever("descricao", descricao);
                    xml.escrever("fabricante", fabricante);
                    xml.escrever("indicacao", indicacao);
                    xml.escrever("interacao", interacao);
                    xml.fechar("medicamento");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getMedicamentos", xml.getXML());
    }


    /**
     * Método responsável por retornar a lista de feriados atualmente cadastrada no sistema.
     */
    private String getFeriados(String chave, boolean primeiraConexao) {
        // Same two modes, for table feriados; fixo is sent as true or false in full mode and as
        // the stored text in incremental mode.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo feriados para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select fer_dia, fer_motivo, fer_fixo from feriados where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "feriados");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("feriado");
                    xml.escrever("dia", rs.getString("fer_dia"));
                    xml.escrever("motivo", rs.getString("fer_motivo"));
                    xml.escrever("fixo", rs.getBoolean("fer_fixo") ? "true" : "false");
                    xml.fechar("feriado");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "feriados");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "feriados"));
                lista = StringUtil.getValores(buf.toString(), "feriado");
                for (String s : lista) {
                    String dia = "";
                    String motivo = "";
                    String fixo = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_dia")) {
                            dia = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_motivo")) {
                            motivo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_fixo")) {
                            fixo = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("feriado");
                    xml.escrever("dia", dia);
                    xml.escrever("motivo", motivo);
                    xml.escrever("fixo", fixo);
                    xml.fechar("feriado");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getFeriados", xml.getXML());
    }


    /**
     * Método responsável por retornar o codigo e layout que o convenio do apoio
     * deve-usar.
     */
    private String getLayout(String chave) {
        // Tells the client which layout to use: the agreement's apoio layout when lay_codigoapoio
        // is set, otherwise its regular layout, with the header of that same layout compressed by
        // StringUtil.compactar.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo modelos para o convenio " + convenio + " na filial " + filial);

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        bui.append("select a.lay_codigo, b.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio, a.con_apoiomudamodelo from convenios a ");
        bui.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo ");
        bui.append("left join layout c on a.fil_codigo = c.fil_codigo and a.lay_codigoapoio = c.lay_codigo ");
        bui.append(" where a.fil_codigo = ");

        try {
            bui.append(codigo(filial));
            bui.append(" and a.con_codigo = ");
            bui.append(codigo(convenio));
            xml.abrir("parametros");
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // No agreement row gives a parametros element with no parameter.
            if (rs.next()) {                
                xml.abrir("parametro");
                xml.escrever("nome", "codigo");
                xml.escrever("tipo", "numero");
                xml.escrever("valor", !DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? rs.getString("lay_codigoapoio") : rs.getString("lay_codigo"));
                xml.fechar("parametro");
                xml.abrir("parametro");               
                xml.escrever("nome", "layout");
                xml.escrever("tipo", "xml");
                xml.escrever("valor", StringUtil.compactar(!DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? rs.getString("lay_cabecapoio") : rs.getString("lay_cabec")));               
                xml.fechar("parametro");
                xml.abrir("parametro");
                xml.escrever("nome", "permissao");
                xml.escrever("tipo", "boolean");
                // permissao carries con_apoiomudamodelo as the database returns it.
                xml.escrever("valor", rs.getString("con_apoiomudamodelo"));
                xml.fechar("parametro");
            }
            xml.fechar("parametros");
        } catch (Exception e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getLayout", xml.getXML());
    }


    /**
     * Converte o codigo obtido da chave para o valor numerico usado nas consultas.
     */
    private static long codigo(String valor) throws SQLException {
        // Parses a key-derived code to long; null is parsed as empty and so, like any non-numeric
        // text, becomes SQLException Codigo invalido. Example: 007 gives 7.
        try {
            return Long.parseLong(valor == null ? "" : valor.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Codigo invalido");
        }
    }


	/**
	 * The mode comes from the request's primeiraConexaoMedico parameter, not from primeiraConexao,
	 * which only appears in the log line.
	 */
	private String getMedicos(String chave, boolean primeiraConexao, String[] parametros)
{

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);
	boolean primeiraConexaoMedico = false;

// LER PARÂMETROS PASSADOS PARA O WEBSERVICE

	for (String param: parametros)
		{
		if (StringUtil.getValor(param, "nome").equalsIgnoreCase("primeiraConexaoMedico"))
			primeiraConexaoMedico = StringUtil.getValor(param, "valor").equalsIgnoreCase("true");
		}

// INÍCIO DA LÓGICA DA ROTINA

	escreverLog("Obtendo médicos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	// Full mode sends every doctor of the branch with name, council, registration and state.
	if (primeiraConexaoMedico)
		{
		try
			{
			// TODOS OS MEDICOS DA FILIAL
			StringBuilder cmd = new StringBuilder();
			cmd.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "medicos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			while (rs.next())
				{
				bui.abrir("medico");
					bui.escrever("nome", rs.getString("med_nome"));
					bui.escrever("conselho", rs.getString("med_conselho"));
					bui.escrever("crm", rs.getString("med_crm"));
					bui.escrever("uf", rs.getString("med_uf"));
				bui.fechar("medico");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "medicos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			// Incremental mode sends the doctor changes queued for table medico.
			buf.append(getOperacao(st, st2, filial, convenio, "medico"));
			String[] lista = StringUtil.getValores(buf.toString(), "medico");

			for (String med : lista)
				{
				String nome = "";
				String conselho = "";
				String crm = "";
				String uf = "";

				String[] campos = StringUtil.getValores(med, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_nome"))
						nome = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_conselho"))
						conselho = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_crm"))
						crm = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_uf"))
						uf = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("medico");
					bui.escrever("nome", nome);
					bui.escrever("conselho", conselho);
					bui.escrever("crm", crm);
					bui.escrever("uf", uf);
				bui.fechar("medico");
				}

			// GARANTIR QUE VAI TER O MEDICO PADRAO CONFIGURADO NOS PARAMETROS LOCAIS
			StringBuilder cmd = new StringBuilder();
			// The default doctor from the local settings is appended after the changes whenever it
			// exists in the table, so it can appear twice if it was also among them.
			cmd.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(codigoFilial(filial));
			cmd.append(" and med_crm = '").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI"));
			cmd.append("' and med_uf = '").append(ParametrosLocais.getParametro("medicoUFPadraoRMI"));
			cmd.append("' and med_conselho = '").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("'");

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			if (rs.next())
				{
				bui.abrir("medico");
					bui.escrever("nome", rs.getString("med_nome"));
					bui.escrever("conselho", rs.getString("med_conselho"));
					bui.escrever("crm", rs.getString("med_crm"));
					bui.escrever("uf", rs.getString("med_uf"));
				bui.fechar("medico");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}

	xml = bui.getXML();
	return montaXmlRetorno("1.0", "getMedicos", xml);

}


	/**
	 * Same two modes, for table prazoentrega; version 1.1 adds deadline, days and entry and exit
	 * times.
	 */
	private String getPrazoEntrega(String chave, String versao, boolean primeiraConexao)
{
	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	// INÍCIO DA LÓGICA DA ROTINA

	escreverLog("Obtendo prazos entrega para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : "") + " - V: " + versao);

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if (primeiraConexao)
		{
		try
			{
			// NA VERSAO 1.1 TAMBEM SAO ENVIADOS PRAZO, DIAS E HORARIOS
			StringBuilder cmd = new StringBuilder();
			cmd.append("select prz_codigo, prz_descricao ");

			// The extra columns are selected only for 1.1 because the loop reads them only then.
			if (versao.equalsIgnoreCase("1.1"))
				cmd.append(", prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado ");

			cmd.append(" from prazoentrega where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "prazos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			while (rs.next())
				{
				bui.abrir("prazo");
					bui.escrever("codigo", rs.getString("prz_codigo"));
					bui.escrever("descricao", rs.getString("prz_descricao"));
				if (versao.equalsIgnoreCase("1.1"))
					{
					bui.escrever("prazoPrazo", rs.getString("prz_prazo"));
					bui.escrever("dias", rs.getString("prz_dias"));
					bui.escrever("horaEntrada", Funcoes.formataData("HH:mm", rs.getDate("prz_horaentrada")));
					bui.escrever("horaSaida", Funcoes.formataData("HH:mm", rs.getDate("prz_horasaida")));
					bui.escrever("horaSaidaSabado", Funcoes.formataData("HH:mm", rs.getDate("prz_horasaidasabado")));
					}
				bui.fechar("prazo");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "prazos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			buf.append(getOperacao(st, st2, filial, convenio, "prazoentrega"));
			String[] lista = StringUtil.getValores(buf.toString(), "prazoentrega");

			for (String prazo : lista)
				{
				String codigo = "";
				String descricao = "";
				String prazoPrazo = "";
				String dias = "";
				String horaEntrada = "";
				String horaSaida = "";
				String horaSaidaSabado = "";

				String[] campos = StringUtil.getValores(prazo, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_codigo"))
						codigo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_descricao"))
						descricao = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_prazo"))
						prazoPrazo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_dias"))
						dias = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_horaentrada"))
						horaEntrada = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_horasaida"))
						horaSaida = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_horasaidasabado"))
						horaSaidaSabado = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("prazo");
					bui.escrever("codigo", codigo);
					bui.escrever("descricao", descricao);

				if (versao.equalsIgnoreCase("1.1"))
					{
					bui.escrever("prazoPrazo", prazoPrazo);
					bui.escrever("dias", dias);
					// Queued times arrive as text: empty or the word null gives an empty value,
					// otherwise the text is parsed with pattern HH:mm and formatted back with the
					// same pattern.
					bui.escrever("horaEntrada", !Funcoes.textoVazio(horaEntrada) && !horaEntrada.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaEntrada)) : "");
					bui.escrever("horaSaida", !Funcoes.textoVazio(horaSaida) && !horaSaida.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaida)) : "");
					bui.escrever("horaSaidaSabado", !Funcoes.textoVazio(horaSaidaSabado) && !horaSaidaSabado.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaidaSabado)) : "");
					}
				bui.fechar("prazo");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	escreverLog("13");


	xml = bui.getXML();
	// The answer echoes the requested version.
	return montaXmlRetorno(versao, "getPrazoEntrega", xml);

}


	/**
	 * Same two modes, for table setores with description, responsible person, color and
	 * abbreviation.
	 */
	private String getSetores(String chave, boolean primeiraConexao)
{

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	escreverLog("Obtendo setores para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if (primeiraConexao)
		{
		try
			{
			// TODOS OS SETORES DA FILIAL
			StringBuilder cmd = new StringBuilder();
			cmd.append("select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla from setores where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "setores");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			while (rs.next())
				{
				bui.abrir("setor");
					bui.escrever("codigo", rs.getString("set_codigo"));
					bui.escrever("descricao", rs.getString("set_descricao"));
					bui.escrever("responsavel", rs.getString("set_responsavel"));
					bui.escrever("cor", rs.getString("set_cor"));
					bui.escrever("sigla", rs.getString("set_sigla"));
				bui.fechar("setor");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "setores");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			buf.append(getOperacao(st, st2, filial, convenio, "setores"));
			String[] lista = StringUtil.getValores(buf.toString(), "setor");

			for (String setor : lista)
				{
				String codigo = "";
				String descricao = "";
				String responsavel = "";
				String cor = "";
				String sigla = "";

				String[] campos = StringUtil.getValores(setor, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_codigo"))
						codigo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_descricao"))
						descricao = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_responsavel"))
						responsavel = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_cor"))
						cor = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_sigla"))
						sigla = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("setor");
					bui.escrever("codigo", codigo);
					bui.escrever("descricao", descricao);
					bui.escrever("responsavel", responsavel);
					bui.escrever("cor", cor);
					bui.escrever("sigla", sigla);
				bui.fechar("setor");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}


	xml = bui.getXML();
	return montaXmlRetorno("1.0", "getSetores", xml);

}


	/**
	 * Same two modes, for table recipientes with type, capacity and unit of measure.
	 */
	private String getRecipientes(String chave, boolean primeiraConexao)
{

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	escreverLog("Obtendo setores para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if (primeiraConexao)
		{
		try
			{
			// TODOS OS RECIPIENTES DA FILIAL
			StringBuilder cmd = new StringBuilder();
			cmd.append("select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo from recipientes where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "recipientes");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			while (rs.next())
				{
				bui.abrir("recipiente");
					bui.escrever("codigo", rs.getString("rec_codigo"));
					bui.escrever("descricao", rs.getString("rec_descricao"));
					bui.escrever("tipo", rs.getString("rec_tipo"));
					bui.escrever("capacidade", rs.getString("rec_capacidade"));
					bui.escrever("unidadeMedida", rs.getString("unm_codigo"));
				bui.fechar("recipiente");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "recipientes");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			buf.append(getOperacao(st, st2, filial, convenio, "recipientes"));
			String[] lista = StringUtil.getValores(buf.toString(), "recipiente");

			for (String recipiente : lista)
				{
				String codigo = "";
				String descricao = "";
				String tipo = "";
				String capacidade = "";
				String unidadeMedida = "";

				String[] campos = StringUtil.getValores(recipiente, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_codigo"))
						codigo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_descricao"))
						descricao = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_tipo"))
						tipo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_capacidade"))
						capacidade = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("unm_codigo"))
						unidadeMedida = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("recipiente");
					bui.escrever("codigo", codigo);
					bui.escrever("descricao", descricao);
					bui.escrever("tipo", tipo);
					bui.escrever("capacidade", capacidade);
					bui.escrever("unidadeMedida", unidadeMedida);
				bui.fechar("recipiente");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}


	xml = bui.getXML();
	return montaXmlRetorno("1.0", "getRecipientes", xml);

}


	/**
	 * Lists every user with a non-empty signature, with the signature compressed; the query has no
	 * branch filter and does not read the key.
	 */
	private String getUsuarios(String versao)
{

	Statement st = conexao.getStatement();

	try
		{
		XMLStringBuilder bui = new XMLStringBuilder();

		// CRIA PARAMETRO E PARAMETROS
		bui.abrir("parametros");
		bui.abrir("parametro");
			bui.escrever("nome", "usuarios");
			bui.escrever("tipo", "lista");

			// CRIA VALOR
			bui.abrir("valor");
			ResultSet rs = conexao.executeQuery(st, "select usr_codigo, usr_nome, usr_assinatura from usuario where usr_assinatura <> ''");
			while (rs.next())
				{
				// CRIA USUARIO, CÓDIGO, NOME E ASSINATURA
				bui.abrir("usuario");
				bui.escrever("codigo", rs.getString("usr_codigo"));
				bui.escrever("nome", rs.getString("usr_nome"));
				bui.escrever("assinatura", StringUtil.compactar(rs.getString("usr_assinatura")));
				bui.fechar("usuario");
				}

		// FECHA VALOR PARAMETRO PARAMETROS
		bui.fechar("valor");
		bui.fechar("parametro");
		bui.fechar("parametros");

		return montaXmlRetorno(versao, "getUsuarios", bui.getXML());
		}
	catch (Exception e)
		{
		// Any failure returns the fixed erro text with the exception message.
		return "<erro>Erro ao recuperar os usuários.</erro><mensagem>" + e.getMessage() + "</mensagem>";
		}
	finally
		{
		conexao.fecharStatement(st);
		}

}


	/**
	 * Checks that a branch code parses as long and returns it trimmed for SQL text; null or
	 * non-numeric throws SQLException. Example: a padded 3 gives 3.
	 */
	private static String codigoFilial(String filial) throws SQLException
{
	if (filial == null)
		throw new SQLException("Filial inválida: " + filial);

	try
		{
		Long.parseLong(filial.trim());
		return filial.trim();
		}
	catch (NumberFormatException e)
		{
		throw new SQLException("Filial inválida: " + filial);
		}
}


    /**
     * Método responsável por retornar os pacientes da filial e do convênio identificados pela chave.<br>
     * Assunto: Retornar os pacientes da filial e do convênio da chave
     * Comando: getPacientes
     * @param chave
     *            (String) chave utilizada na comunicação
     * @param versao
     *            (String) versão da comunicação
     * @return xml (String) xml com as informações geradas durante o processo
     */
    private String getPacientes(String chave, String versao) {
        // Sends patients whose changes are queued for table paciente, limited to patients that
        // carry a client code.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog( "Obtendo pacientes para o convenio " + convenio + " na filial " + filial);
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        try {
            buf.append( getOperacao(st, st2, filial, convenio, "paciente"));
            String[] pacientes = StringUtil.getValores(buf.toString(), "paciente");
            buf.delete( 0, buf.length());
            buf.append( "select pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
            buf.append( "pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
            buf.append( "pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
            buf.append( "pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
            buf.append( "pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
            buf.append( "pac_dum, cid_codigo, pac_fax, pac_celular, ");
            buf.append( "pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
            buf.append( "pac_endereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
            buf.append( "med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
            buf.append( "pac_mae, pac_pai, pac_maladireta, pac_senhaweb, pac_codigoapoiado ");
            buf.append( "from paciente ");
            buf.append( "where fil_codigo = ");
            buf.append( filial);
            buf.append( " and pac_codigoapoiado is not null and pac_codigo = ?");
            PreparedStatement pst = conexao.getPreparedStatement( buf.toString());
            xml.abrir( "parametros");
            xml.abrir( "parametro");
            xml.escrever( "nome", "pacientes");
            xml.escrever( "tipo", "lista");
            xml.abrir( "valor");
            for ( String s : pacientes) {
                String codigo = StringUtil.getValor(s, "codigo");
                if ( Funcoes.isNumeric( codigo) ) {
                    pst.setLong(1, Long.parseLong( codigo));
                    ResultSet rs = conexao.executeQuery(pst);
                    // Version 1.0 wraps a generic XML of the whole row from XMLUtil.criaXML,
                    // passing pac_codigo in the column array, and skips codes with no row; other
                    // versions write named fields and an empty paciente element when no row
                    // matches.
                    if ( versao.equalsIgnoreCase( "1.0")) {
                        if ( rs.next()) {
                            xml.abrir( "paciente");
                              xml.escrever("xml", XMLUtil.criaXML("paciente", new Registro(rs), 
                                    new String[]{"pac_codigo"}));
                            xml.fechar( "paciente");
                        }
                    } else {
                        xml.abrir( "paciente");
                        if ( rs.next()) {
                            xml.escrever( "codigoEvtevex", rs.getString("pac_codigo"));
                            xml.escrever( "bairro", rs.getString("bai_codigo"));
                            xml.escrever( "nome", rs.getString("pac_nome"));
                            xml.escrever( "sexo", rs.getString("pac_sexo"));
                            xml.escrever( "dataNascimento", Funcoes.formataData("MM/dd/yyyy", rs.getDate("pac_datanasc")));
                            // T flags become true for vip and mala direta, while fumante and
                            // diabetico use S, matching what enviarPaciente stores.
                            xml.escrever( "vip", rs.getString("pac_vip").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever( "grupoSangue", rs.getString("pac_grpsangue"));
                            xml.escrever( "fatorRH", rs.getString("pac_fatorrh"));
                            xml.escrever( "fatorDU", rs.getString("pac_fatordu"));
                            xml.escrever( "cor", rs.getString("pac_cor"));
                            xml.escrever( "observacao", rs.getString("pac_observ"));
                            xml.escrever( "dadosClinicos", rs.getString("pac_dadoclinico"));
                            xml.escrever( "peso", rs.getString("pac_peso"));
                            xml.escrever( "altura", rs.getString("pac_altura"));
                            xml.escrever( "matriculaConvenio", rs.getString("pac_matricconv"));
                            xml.escrever( "titularConvenio", rs.getString("pac_titularconv"));
                            xml.escrever( "profissao", rs.getString("pac_profissao"));
                            xml.escrever( "fumante", rs.getString("pac_fumante").equalsIgnoreCase("S") ? "true" : "false");
                            xml.escrever( "diabetico", rs.getString("pac_diabetico").equalsIgnoreCase("S") ? "true" : "false");
                            xml.escrever( "rg", rs.getString("pac_rg"));
                            xml.escrever( "cpf", rs.getString("pac_cpf"));
                            xml.escrever( "estadoCivil", rs.getString("pac_estcivil"));
                            xml.escrever( "numeroFilhos", rs.getString("pac_numfilho"));
                            xml.escrever( "dum", Funcoes.formataData("MM/dd/yyyy", rs.getDate("pac_dum")));
                            xml.escrever( "cidade", rs.getString("cid_codigo"));
                            xml.escrever( "fax", rs.getString("pac_fax"));
                            xml.escrever( "celular", rs.getString("pac_celular"));
                            xml.escrever( "foneComercial", rs.getString("pac_fonecomercial"));
                            xml.escrever( "fone", rs.getString("pac_fone"));
                            xml.escrever( "cep", rs.getString("pac_cep"));
                            xml.escrever( "complemento", rs.getString("pac_complemento"));
                            xml.escrever( "endereco", rs.getString("pac_endereco"));
                            xml.escrever( "numeroEndereco", rs.getString("pac_numeroendereco"));
                            xml.escrever( "email", rs.getString("pac_email"));
                            xml.escrever( "tipoIdade", rs.getString("pac_anomes"));
                            xml.escrever( "idade", rs.getString("pac_idade"));
                            xml.escrever( "convenio", rs.getString("con_codigo"));
                            xml.escrever( "medicoConselho", rs.getString("med_conselho"));
                            xml.escrever( "medicoCrm", rs.getString("med_crm"));
                            xml.escrever( "medicoUf", rs.getString("med_uf"));
                            xml.escrever( "foneContato", rs.getString("pac_fonecontato"));
                            xml.escrever( "nomeContato", rs.getString("pac_nomecontato"));
                            xml.escrever( "mae", rs.getString("pac_mae"));
                            xml.escrever( "pai", rs.getString("pac_pai"));
                            xml.escrever( "malaDireta", rs.getString("pac_maladireta").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever( "codigoApoio", rs.getString("pac_codigoapoiado"));
                        }
                        xml.fechar( "paciente");
                    }
                }
            }
            xml.fechar( "valor");
            xml.fechar( "parametro");
            xml.fechar( "parametros");
            conexao.arquivaSQL();
            return montaXmlRetorno(versao, "getPacientes", xml.getXML());
        } catch ( Exception ex) {
            try { conexao.anulaSQL(); } catch( Exception e) { };
            return "<erro>Erro ao recuperar pacientes.</erro>" +
                   "<mensagem>" + ex.getMessage() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
    }


    /**
     * Método responsável por retornar as etiquetas referentes ao lote pedido no xml de recebimento.<br>
     * Assunto: Retornar as etiquetas referentes ao lote pedido no xml de recebimento
     * Comando: getEtiquetas
     * @param chave
     *            (String) chave utilizada na comunicação
     * @param parametros
     *            (String[]) parâmetros recebidos na comunicação
     * @return xml (String) xml com as informações geradas durante o processo
     */

    private String getEtiquetas(String chave, String[] parametros) {
        // Returns collection labels for every requisition of a lot identified by the client's lot
        // code.
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String lote = "";
        Statement st = conexao.getStatement();
        Statement st1 = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        Statement st3 = conexao.getStatement();
        PreparedStatement pst = null;
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("lote")) {
                lote = StringUtil.getValor(s, "valor");
            }
        }
        escreverLog("Obtendo etiquetas para o convenio " + convenio + " na filial " + filial + " para o lote " + lote);
        try {
        	// verifica se o convênio está marcado para não gerar etiquetas
            StringBuilder bui = new StringBuilder("select con_apoiosemetiqueta from convenios where fil_codigo = ");
            // filial and convenio come from the key and are numeric by construction.
            bui.append(filial).append(" and con_codigo = ").append(convenio);
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // A missing agreement row counts as labels enabled.
            boolean semEtiquetas = rs.next() && rs.getBoolean("con_apoiosemetiqueta");
            bui.setLength(0);
            bui.append("select a.req_codigo from loteapoiorequisicao a ");
            bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
            bui.append("where a.fil_codigo = ");
            bui.append(filial);
            bui.append(" and b.con_codigo = ");
            bui.append(convenio);
            bui.append(" and b.lot_codigo = ?");
            pst = conexao.getPreparedStatement(bui.toString());
            // A missing or non-numeric lote makes Long.parseLong throw; the catch rolls back and
            // returns an erro with the stack trace.
            pst.setLong(1, Long.parseLong(lote));
            rs = conexao.executeQuery(pst);
            XMLStringBuilder xml = new XMLStringBuilder();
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
            while (rs.next()) {
                // With labels suppressed, the two-argument overload of
                // Impressao.getEtiquetaColetaApoio is still called for each requisition, but
                // nothing is added to the list.
                if ( ! semEtiquetas) {
                    xml.abrir("requisicao");
                    xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                    xml.escrever("etiqueta", StringUtil.textoXML(Impressao.getEtiquetaColetaApoio(filial, rs.getString("req_codigo"), st1, st2, st3, true)));
                    xml.fechar("requisicao");
                } else {
                    Impressao.getEtiquetaColetaApoio(filial, rs.getString("req_codigo"));
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            conexao.arquivaSQL();
            return montaXmlRetorno("1.0", "getEtiquetas", xml.getXML());
        } catch (Exception ex) {
            try { conexao.anulaSQL(); } catch( Exception e) { };
            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for (StackTraceElement s : ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>Erro ao recuperar etiquetas.</erro>" +
                   "<mensagem>" + tmp.toString() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st3);
            // pst is closed only if it was created.
            if (pst != null) {
                conexao.fecharStatement(pst);
            }
        }
    }


    /**
     * Verifica, para cada exame e material recebidos, se o par está cadastrado na filial.
     */
    private String validarExamesLote(String chave, String[] parametros) {
        // Answers, for each exam and material pair, whether examematcoleta has at least one row
        // for it in this branch; nothing is written.
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String [] exames = null;
        for ( String s : parametros) {
            if ( StringUtil.getValor(s, "nome").equalsIgnoreCase( "exames")) {
                // Without an exames parameter the array stays null and the loop below throws
                // NullPointerException, which the catch turns into an erro answer.
                exames = StringUtil.getValores(StringUtil.getValor(s, "valor"), "exame");
            }
        }
        escreverLog( "Validando exames para o convenio " + convenio + " na filial " + filial);
        String sql = "select count(*) as count from examematcoleta " +
            "where fil_codigo = ? and exa_codigo = ? and mco_codigo = ?";
        PreparedStatement ps = conexao.getPreparedStatement( sql);
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir( "parametros");
        xml.abrir( "parametro");
        xml.escrever( "nome", "exames");
        xml.escrever( "tipo", "lista");
        xml.abrir( "valor");
        try {
            for ( String s : exames) {
                String exame = StringUtil.getValor(s, "codigoExame");
                String material = StringUtil.getValor(s, "codigoMaterial");
                ps.clearParameters();
                // Branch and material are bound as integers; a non-integer material throws and
                // ends the whole answer as an erro.
                ps.setInt( 1, Integer.parseInt( filial));
                ps.setString( 2, exame);
                ps.setInt( 3, Integer.parseInt( material));
                xml.abrir( "exame");
                xml.escrever( "codigoExame", exame);
                xml.escrever( "codigoMaterial", material);
                ResultSet rs = null;
                try {
                    rs = ps.executeQuery();
                    // count(*) always returns one row, so validado is true exactly when the count
                    // is positive.
                    if ( rs.next() && rs.getInt( "count") > 0)
                        xml.escrever( "validado", "true");
                    else
                        xml.escrever( "validado", "false");
                    xml.fechar( "exame");
                } finally {
                    if ( rs != null) rs.close();
                }
            }
            xml.fechar( "valor");
            xml.fechar( "parametro");
            xml.fechar( "parametros");
            return montaXmlRetorno("1.0", "validarExames", xml.getXML());
        } catch (Exception ex) {
            try { conexao.anulaSQL(); } catch( Exception e) { };
            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for (StackTraceElement s : ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>Erro ao Validar Exames.</erro>" +
                   "<mensagem>" + tmp.toString() + "</mensagem>";
        }
    }


    /**
     * Método responsável por executar comandos do aplicativo externo.<br>
     * Assunto: Validar o hash e a chave e despachar a operação pedida no xml de recebimento
     * Comando: todos
     * @param chave
     *            (String) chave utilizada para identificar o convênio
     * @param xml
     *            (String) xml com a operação (nome, versão e parâmetros) e o hash
     * @return xml (String) xml com as informações geradas durante o processo
     */
    @Override
    public String executaComando(String chave, String xml) {
        // Entry point for every command: checks the hash, the key and a consistent chave
        // parameter, then dispatches on the operation name case-insensitively.
        String operacao = StringUtil.getValor(xml, "operacao");
        String hash = StringUtil.getValor(xml, "hash");
        String retorno = "";
        String nomeOperacao = StringUtil.getValor(operacao, "nome");
        String chaveParametro = "";
        String versao = StringUtil.getValor(operacao, "versao");
        // The hash is checked against the operacao element rebuilt from its content; a mismatch
        // refuses the command before any key or parameter is read.
        if ( ! validaHash(hash, "<operacao>" + operacao + "</operacao>") ) {
            conexao.shutdown();
            return "<erro>Hash incorreto</erro>";
        }
        // Four operations skip the key check: validaConvenio issues the key, and the client code,
        // report model and support image are requested without one.
        if ( ! nomeOperacao.equalsIgnoreCase("getCodigoCliente") &&
             ! nomeOperacao.equalsIgnoreCase("validaConvenio") &&
             ! nomeOperacao.equalsIgnoreCase("getModeloRelatorio") &&
             ! nomeOperacao.equalsIgnoreCase("getImagemSuporte") ) {
            if ( ! validaChave(chave) ) {
                conexao.shutdown();
                return "<erro>Chave incorreta</erro>";
            }
        }
        // Parameters are read once here and passed to the handlers that need them; primeiraConexao
        // and chave are picked out for all commands.
        String[] parametros = StringUtil.getValores(StringUtil.getValor(xml, "parametros"), "parametro");
        boolean primeiraConexao = false;
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("primeiraConexao")) {
                primeiraConexao = StringUtil.getValor(s, "valor").equalsIgnoreCase("true");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("chave")) {
                chaveParametro = StringUtil.getValor(s, "valor");
            }
        }
        // A chave parameter, when sent, must equal the key argument ignoring case; an empty one is
        // accepted.
        if ( ! Funcoes.textoVazio( chaveParametro) && ! chaveParametro.equalsIgnoreCase( chave)) {
            conexao.shutdown();
            return "<erro>Chaves incompatíveis</erro>";
        }
        // getCodigoCliente, getFiliais, validaConvenio and getParametrosGerais receive the
        // operacao text and read version and parameters from it themselves.
        if (nomeOperacao.equalsIgnoreCase("getCodigoCliente")) {
            retorno = getCodigoCliente(operacao);
        } else if ( nomeOperacao.equalsIgnoreCase("getFiliais")) {
            retorno = getFiliais(operacao);
        } else if (nomeOperacao.equalsIgnoreCase("validaConvenio")) {
            retorno = validaConvenio(operacao);
        } else if ( nomeOperacao.equalsIgnoreCase("getMaiorLoteConvenio")) {
            retorno = getMaiorLoteConvenio(chave);
        } else if (nomeOperacao.equalsIgnoreCase("getMetodos")) {
            retorno = getMetodos(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getMaterialColeta")) {
            retorno = getMaterialColeta(chave, versao, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getListagemExames")) {
            retorno = getListagemExames(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getExame")) {
            retorno = getExame(chave, versao, parametros);
        } else if (nomeOperacao.equalsIgnoreCase("enviarPaciente")) {
            retorno = enviarPaciente(chave, versao, parametros);
        } else if (nomeOperacao.equalsIgnoreCase("criarLote")) {
            // criarLote with a version other than 1.0 or 1.1 leaves retorno empty and returns an
            // empty string.
            if (versao.equalsIgnoreCase("1.0")) {
                retorno = criarLoteVersao1_0(chave, parametros);
            } else if (versao.equalsIgnoreCase("1.1")) {
                retorno = criarLoteVersao1_1(chave, parametros);
            }
        } else if (nomeOperacao.equalsIgnoreCase("getRequisicao")) {
            retorno = getRequisicao(chave, parametros);
        } else if (nomeOperacao.equalsIgnoreCase("getExameRequisicao")) {
            retorno = getExameRequisicao(chave, versao, parametros);
        } else if (nomeOperacao.equalsIgnoreCase("getParametrosGerais")) {
            retorno = getParametrosGerais( operacao);
        } else if (nomeOperacao.equalsIgnoreCase("getMaiorCodigoRequisicaoConvenio")) {
            retorno = getMaiorCodigoRequisicaoConvenio( chave);
        } else if (nomeOperacao.equalsIgnoreCase("getModeloRelatorio")) {
            retorno = getModeloRelatorio();
        } else if (nomeOperacao.equalsIgnoreCase("getMensagens")) {
            retorno = getMensagens(chave);
        } else if (nomeOperacao.equalsIgnoreCase("getImagemSuporte")) {
            retorno = getImagemSuporte();
        } else if (nomeOperacao.equalsIgnoreCase("getCidades")) {
            retorno = getCidades(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getBairros")) {
            retorno = getBairros(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getLayout")) {
            retorno = getLayout(chave);
        } else if (nomeOperacao.equalsIgnoreCase("getMedicos")) {
            retorno = getMedicos(chave, primeiraConexao, parametros);
        } else if (nomeOperacao.equalsIgnoreCase("getMedicamentos")) {
            retorno = getMedicamentos(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getFeriados")) {
            retorno = getFeriados(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getPrazoEntrega")) {
            retorno = getPrazoEntrega(chave, versao, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getSetores")) {
            retorno = getSetores(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getRecipientes")) {
            retorno = getRecipientes(chave, primeiraConexao);
        } else if (nomeOperacao.equalsIgnoreCase("getUsuarios")) {
            retorno = getUsuarios(versao);
        } else if ( nomeOperacao.equalsIgnoreCase("getPacientes")) {
            retorno = getPacientes(chave, versao);
        } else if (nomeOperacao.equalsIgnoreCase("getRequisicoes")) {
            retorno = getRequisicoes(chave);
        } else if (nomeOperacao.equalsIgnoreCase("getExamesRequisicao")) {
            retorno = getExamesRequisicao(chave);
        } else if (nomeOperacao.equalsIgnoreCase("getEtiquetas")) {
            retorno = getEtiquetas(chave, parametros);
        } else if (nomeOperacao.equalsIgnoreCase("validarExamesLote")) {
            retorno = validarExamesLote(chave, parametros);
        } else {
            retorno = "<erro>Comando não encontrado</erro>";
        }
        // shutdown is called on the connection before returning, as on the three early refusals
        // above.
        conexao.shutdown();
        return retorno;
    }


    /**
     * Método responsável por gerar uma chave unica com base na filial e no convênio.<br>
     * Assunto: Gerar uma chave unica
     * Comando: interno
     * @param filial
     *            (String) código da filial
     * @param convenio
     *            (String) código do convênio
     * @return (String) chave encriptada
     */
    private String gerarChave(String filial, String convenio) {
        //Sequencia:
        //1-Filial: #1 #2 #3
        //2-Convênio: #4 #5 #6 #7 #8

        //1-Filial
        String s = Funcoes.preencheZero(filial, 3);
        //2-Convênio
        s = s + Funcoes.preencheZero(convenio, 5);
        //Encriptando
        s = StringUtil.encriptar(Long.parseLong(s));
        // The eight-digit text, e.g. 00200015 for filial 2 and convenio 15, is parsed as a long
        // before encryption, so its leading zeros vanish and the key readers pad them back.
        return s;
    }


    /**
     * Método responsável por verificar se a chave é válida.<br>
     * Assunto: Validar a chave
     * Comando: interno
     * @param chave
     *            (String) chave utilizada para identificar o convênio
     * @return (boolean) true para valido false para inválido
     */
    private boolean validaChave(String chave) {
        // A key is valid when it decrypts to a number whose zero-padded form is exactly eight
        // characters, the format gerarChave produces; any exception, such as from decryption,
        // makes it invalid.
        try {
            //1-Desencriptar
            String s = Long.toString(StringUtil.desencriptar(chave));
            //2-Colocar o zero a esquerda
            s = Funcoes.preencheVazio(s, "0", 8, 1);
            //3-Conferir a quantidade de caracteres (8)
            return s.length() == 8;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Método responsável por verificar se o hash está correto.<br>
     * Assunto: Validar o hash
     * Comando: interno
     * @param hash
     *            (String) hash utilizada para validar o hash enviado no xml
     * @param operacao
     *            (String) xml com a operação requisitada
     * @return (boolean) true para valido false para inválido
     */
    private boolean validaHash(String hash, String operacao) {
        // Recomputes the hash over the given text and compares by exact string equality; if the
        // algorithm is unavailable, every hash is rejected.
        try {
            String h = StringUtil.calcularCodigoHash(operacao);
            return h.equals(hash);
        } catch (NoSuchAlgorithmException ex) {
            return false;
        }
    }


    /**
     * Método responsável por gerar um hash com base em um xml.<br>
     * Assunto: Gerar o hash
     * Comando: interno
     * @param xml
     *            (String) xml usado no cálculo do hash
     * @return (String) hash calculado, ou vazio se o algoritmo não estiver disponível
     */
    private String gerarHash(String xml) {
        // Returns an empty hash when the algorithm is unavailable, so the answer still goes out,
        // with an empty hash element.
        String hash = "";
        try {
            hash = StringUtil.calcularCodigoHash(xml);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return hash;
    }


    /**
     * Método responsável por montar o XML com base nas informações passadas.<br>
     * Assunto: Montar xml de retorno
     * Comando: interno
     * @param versao
     *            (String) versão da operação
     * @param operacao
     *            (String) nome da operação
     * @param parametros
     *            (String) parametros com as informações retornadas durante o processo
     * @return xml (String) xml com as informações geradas durante o processo
     */
    private String montaXmlRetorno(String versao, String operacao, String parametros) {
        // Wraps a handler's parametros XML in an operacao element with nome, versao and retorno,
        // then appends a hash element computed over that whole operacao block, trailing newline
        // included.
        StringBuilder xml = new StringBuilder();
        xml.append("<operacao>\n");
        xml.append("  <nome>").append(operacao).append("</nome>\n");
        xml.append("  <versao>").append(versao).append("</versao>\n");
        xml.append("  <retorno>\n").append(parametros).append("</retorno>\n");
        xml.append("</operacao>\n");
        String hash = gerarHash(xml.toString());
        xml.append("<hash>").append(hash).append("</hash>");
        return xml.toString();
    }


    /**
     * Método responsável por pegar o código do convênio através da chave.<br>
     * Assunto: Pegar o código do convênio através da chave
     * Comando: interno
     * @param chave
     *            (String) chave utilizada para identificar o convênio
     * @return (String) código do convênio
     */
    private String pegaConvenioChave(String chave) {
        //1-Desencriptar
        String s = Long.toString(StringUtil.desencriptar(chave));
        //2-Colocar o zero a esquerda
        s = Funcoes.preencheVazio(s, "0", 8, 1);
        //3-Pegar do #4 ao #8
        s = s.substring(3);
        //4-Tirar os zeros a esqueda
        return Integer.toString(Integer.parseInt(s));
    }


    /**
     * Método responsável por pegar o código da filial através da chave.<br>
     * Assunto: Pegar o código da filial através da chave
     * Comando: interno
     * @param chave
     *            (String) chave utilizada para identificar a filial
     * @return (String) código da filial
     */
    private String pegaFilialChave(String chave) {
        //1-Desencriptar
        String s = Long.toString(StringUtil.desencriptar(chave));
        //2-Colocar o zero a esquerda
        s = Funcoes.preencheVazio(s, "0", 8, 1);
        //3-Pegar do #1 ao #3
        s = s.substring(0, 3);
        //4-Tirar os zeros a esqueda
        return Integer.toString(Integer.parseInt(s));
    }
}
