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

public class ServidorWSMilenia implements IServidorWS {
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

    BufferedWriter log = null;
    
    Conexao conexao = null;

    private RequisicaoService requisicaoService = new RequisicaoService();

    private long codigoCliente;
    private boolean upperCase, buscaCPF, ordenarSetor, needConferencia;
    private String mascaraFone;
    private int layCodigo;
    private boolean obrigaDosagem;
    private String imagemSuporte = "";
    /**
     * Construtor da classe apenas para receber o caminho do banco de dados e abrir a conexão
     * 
     * @param caminhoBanco
     */
    public ServidorWSMilenia(String caminhoBanco, String imagemSuporte) {
        try {
			// FileWriter without the append flag truncates this file on every construction. If it
			// cannot be opened, log stays null and escreverLog writes nothing.
			log = new BufferedWriter(new FileWriter("/var/log/ServidorApoioEvtevexMilenia.log"));
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// The connection must exist before carregaParametros and ParametrosGerais run, because
    	// both read through it.
    	conexao = new Conexao(caminhoBanco);
        carregaParametros();
        Statement st = conexao.getStatement();
        ParametrosGerais.carregaParametros(st);

        // With no local properties file, the defaults below are stored and saved so that the next
        // start loads them instead.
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

        // Guards against a properties file that exists but lacks enviaExameParcial, so the value
        // is never empty.
        if(Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial"))) {
        	ParametrosLocais.setParametro("enviaExameParcial", "false");
        }
        // These are static fields, so every later use in the process sees the user and station
        // taken from the local parameters.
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
                    // par_cliente is decrypted only when it has exactly 100 characters. A null
                    // value or any other length leaves codigoCliente at -1.
                    if(DBUtil.campoNull(rs.getString("par_cliente")) || rs.getString("par_cliente").length() != 100) {
                        codigoCliente = -1;
                    } else {
                        codigoCliente = StringUtil.desencriptar(rs.getString("par_cliente"));
                    }
                    mascaraFone = DBUtil.campoNull(rs.getString("par_mascarafone")) ? "" : rs.getString("par_mascarafone");
                }
            } finally {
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
     * Flushes after every line so the file stays current. Write errors are ignored so logging can
     * never interrupt a request.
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
     * Turns a key part into a long so it enters SQL only as a number. " 12 " gives 12. Null or
     * non-numeric text raises SQLException("Chave inválida"), which callers turn into an <erro>
     * reply.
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

    /**
     * Answers only version 1.0 and returns codigoCliente encrypted. If loading failed, the value
     * sent is -1 encrypted.
     */
    private String getCodigoCliente(String xmlRecebimento) {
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
        String versao = StringUtil.getValor(xmlRecebimento, "versao");
        String retorno = "<erro>Não foi possível recuperar as filiais</erro>";
        escreverLog("Obtendo filiais para configuração de cliente");
        if(versao.equalsIgnoreCase("1.0")) {
            // A codigoCliente parameter is decrypted and compared as text with the loaded code. An
            // empty value or a mismatch ends the call with an error before any query runs.
            for(String s : StringUtil.getValores(StringUtil.getValor(xmlRecebimento, PARAMETROS), PARAMETRO)) {
                String nome = StringUtil.getValor(s, NOME);
                if(nome.equalsIgnoreCase("codigoCliente")) {
                    String cliente = StringUtil.getValor(s, "valor");
                    if(Funcoes.textoVazio(cliente)) {
                        return "<erro>Dados imcompletos</erro>";
                    }
                    cliente = String.valueOf(StringUtil.desencriptar(cliente));
                    if(!cliente.equalsIgnoreCase(String.valueOf(codigoCliente))) {
                        return "<erro>Codigo do Cliente inválido</erro>";
                    }
                }
            }
            Statement st = conexao.getStatement();
            try {
                ResultSet rs = conexao.executeQuery(st, "select fil_codigo, fil_descricao from filiais_postocoleta where fil_apoio = true ");
                // rs.next() only tests that at least one supporting branch exists, and an empty
                // result gives the error reply. beforeFirst() rewinds so the loop below also emits
                // the first row. This needs a scrollable result set from executeQuery.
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
            // decryption or any query.
            if(Funcoes.textoVazio(filial) || Funcoes.textoVazio(cliente) || Funcoes.textoVazio(convenio)) {
                return "<erro>Dados imcompletos</erro>";
            }
            cliente = String.valueOf(StringUtil.desencriptar(cliente));
            if(!cliente.equalsIgnoreCase(String.valueOf(codigoCliente))) {
                return "<erro>Codigo do Cliente inválido</erro>";
            }

            try {
                Statement st = conexao.getStatement();
                StringBuilder bui = new StringBuilder("");
                bui.append("select a.con_codigo, b.fil_descricao, a.con_razao, a.con_apoiodias from convenios a ");
                bui.append(" join filiais_postocoleta b on a.fil_codigo = b.fil_codigo ");
                bui.append(" where a.fil_codigo = ");
                // filial e convenio vêm do XML recebido; só entram na consulta como números
                bui.append(Long.parseLong(filial.trim()));
                bui.append(" and a.con_codigo = ");
                bui.append(Long.parseLong(convenio.trim()));
                bui.append(" and a.con_labapoio = true and b.fil_apoio = true");
                ResultSet rs = conexao.executeQuery(st, bui.toString());

                // A match needs the agreement flagged con_labapoio and its branch flagged
                // fil_apoio. Otherwise the reply is an error.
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
                    // The key combines branch and agreement. The later calls take them back out
                    // with pegaFilialChave and pegaConvenioChave.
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
        // Logged only on success, since every failure path has already returned.
        escreverLog("Convenio " + convenio + " validado na filial " + filial);
        return retorno;
    }

    private String getMaiorLoteConvenio(String chave) {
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
            bui.append("select max(lot_codigo) as maximo from loteapoio where fil_codigo = ");
            bui.append(numeroChave(filial));
            bui.append(" and con_codigo = ");
            bui.append(numeroChave(convenio));
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // max() over no matching lots still returns one row holding NULL, and getInt turns
            // NULL into 0. So "valor" is 0 both when no lot exists and when no row comes back.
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
        // The reply version is always 1.0, whatever the request carried.
        return montaXmlRetorno("1.0", "getMaiorLoteConvenio", xml.getXML());
    }
    
    private String getMetodos(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave), filial = pegaFilialChave(chave);
        escreverLog("Obtendo metodos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        XMLStringBuilder xml = new XMLStringBuilder();

        // Only the first connection gets the method list. Later calls return an empty reply body.
        if(primeiraConexao) {
            try {
                Statement st = conexao.getStatement();
                StringBuilder bui = new StringBuilder();
                bui.append("select met_codigo, met_descricao ");
                bui.append("from metodologia where fil_codigo = ");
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
	                // Version 1.1 adds abreviatura and solicitarMaterial. Other versions get only
	                // code and description.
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
	        return montaXmlRetorno(versao, "getMaterialColeta", xml.getXML());
        }
        return montaXmlRetorno(versao, "getMaterialColeta", "");
    }

    private String getListagemExames(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave), filial = pegaFilialChave(chave);
        // Two statements are needed because rs on st must stay open while each exam's queries run
        // on st2. Running another query on st would close rs.
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        escreverLog("Obtendo listagem de exames para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        StringBuilder buf = new StringBuilder();
        ArrayList<String> exames = new ArrayList<String>(), paraExcluir = new ArrayList<String>();
        try {
            if(primeiraConexao) {
                buf.append("select a.exa_codigo, count(c.exa_codigo) as total ");
                buf.append("from exames a ");
                buf.append("left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(numeroChave(filial));
                buf.append(" group by a.exa_codigo ");

                ResultSet rs = conexao.executeQuery(st, buf.toString());
                while(rs.next()) {
                    buf.setLength(0);
                    buf.append("select a.exa_codigo, count(b.exa_codigo) as proibidos ");
                    buf.append("from exames a ");
                    buf.append("left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.emc_proibidoapoio = true ");
                    buf.append("where a.fil_codigo = ");
                    buf.append(numeroChave(filial));
                    buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("' ");
                    buf.append(" group by a.exa_codigo ");

                    ResultSet rs2 = conexao.executeQuery(st2, buf);
                    int proibidos = 0;
                    if(rs2.next()) {
                        proibidos = rs2.getInt("proibidos");
                    }
                    rs2.close();

                    // An exam whose links are all prohibited is excluded entirely, with an empty
                    // material. For example, total 3 and proibidos 3 excludes the exam. total 0
                    // and proibidos 0 also excludes it, so an exam with no collection material is
                    // never listed. total 3 and proibidos 1 lists the exam and adds one exclusion
                    // per prohibited material.
                    if(proibidos == rs.getInt("total")) {
                        paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), ""));
                    } else if(proibidos != rs.getInt("total")) {
                        if(proibidos > 0) {
                            buf.delete(0, buf.length());
                            buf.append("select exa_codigo, mco_codigo from examematcoleta where fil_codigo = ");
                            buf.append(numeroChave(filial));
                            buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
                            buf.append(" and emc_proibidoapoio = true ");

                            // Reusing st2 is fine here because rs2 was already closed.
                            ResultSet rsTemp = conexao.executeQuery(st2, buf);

                            while(rsTemp.next()) {
                                paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), rsTemp.getString("mco_codigo")));
                            }
                        }
                        exames.add(rs.getString("exa_codigo"));
                    }
                }
            } else {
                // For later connections the list comes from getOperacao. Entries with an operacao
                // go to the exclusion list, the others are listed, and an entry without codigo is
                // skipped. arquivaSQL runs only after every entry is read. Any failure calls
                // anulaSQL instead and empties the exam list.
                try {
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
            if(!paraExcluir.isEmpty()) {
                for(String s : paraExcluir) {
                    xml.abrir("exame");
                    // Each item is the tag built by geraTagExclusao, so it is parsed back into
                    // codigo and material. Material is written only when non-empty, so a
                    // whole-exam exclusion carries codigo alone.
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
        return montaXmlRetorno("1.0", "getListagemExames", xml.getXML());
    }
}
