package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.comum.ParametrosLocais;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each get* method answers with a <parametros> block of <parametro> entries (nome, tipo, valor),
 * wrapped by montaXmlRetorno. Failures come back as an <erro> string rather than an exception.
 * conexao starts as null and logger unset, and every method dereferences both, so they must be
 * assigned before any call.
 */
public class ServidorWS implements IServidorWS {

    private Conexao conexao = null;
    private Logger logger;

    /**
     * Answers with a single convenio row for the filial. If no row matches, the reply is an empty
     * <parametros> block.
     */
    private String getLayout(String chave){
	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	logger.log(Level.INFO, "Obtendo modelos para o convenio "+convenio+" na filial "+filial);

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();

	StringBuilder bui = new StringBuilder();
	bui.append("select a.lay_codigo, b.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio, a.con_apoiomudamodelo from convenios a ");
	bui.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo ");
	bui.append("left join layout c on a.fil_codigo = c.fil_codigo and a.lay_codigoapoio = c.lay_codigo ");

	try {
	    bui.append(" where a.fil_codigo = ").append(numero(filial)).append(" and a.con_codigo = ").append(numero(convenio));
	    xml.abrir("parametros");
	    ResultSet rs = conexao.executeQuery(st, bui.toString());
	    if(rs.next()){
		xml.abrir("parametro");
		xml.escrever("nome", "codigo");
		xml.escrever("tipo", "numero");
		// When lay_codigoapoio is set, the apoio layout replaces the regular one. The codigo here
		// and the layout below test the same column, so they always refer to the same layout.
		xml.escrever( "valor",
		    (!DBUtil.campoNull(rs.getString("lay_codigoapoio"))
		    ? rs.getString("lay_codigoapoio")
		    : rs.getString("lay_codigo") ) );
		xml.fechar("parametro");

		xml.abrir("parametro");
		xml.escrever("nome", "layout");
		xml.escrever("tipo", "xml");
		xml.escrever( "valor",
		    StringUtil.compactar((!DBUtil.campoNull(rs.getString("lay_codigoapoio"))
		    ? rs.getString("lay_cabecapoio") : rs.getString("lay_cabec") )));
		xml.fechar("parametro");

		xml.abrir("parametro");
		xml.escrever("nome", "permissao");
		xml.escrever("tipo", "boolean");
		xml.escrever( "valor", rs.getString("con_apoiomudamodelo") );
		xml.fechar("parametro");
	    }
	    xml.fechar("parametros");
	} catch (Exception e) {
	    // Catches Exception, unlike the other methods. A numero rejection or any runtime failure
	    // therefore also becomes <erro>, and the finally block still closes st.
	    return "<erro>"+e.getMessage()+"</erro>";
	}finally{
	    conexao.fecharStatement(st);
	}
	return montaXmlRetorno("1.0", "getLayout", xml.getXML());
    }

    /**
     * The full list is sent only when the parametros entry "primeiraConexaoMedico" is "true". The
     * primeiraConexao argument only changes the log line.
     */
    private String getMedicos(String chave, boolean primeiraConexao, String[] parametros){
        
	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);
        boolean primeiraConexaoMedico = false;
        
        // parametros must not be null, because the for-each would throw before any reply is built.
        // If the flag appears more than once, the last entry wins.
        for (String s : parametros) {
            if(StringUtil.getValor(s, "nome").equalsIgnoreCase("primeiraConexaoMedico")){
                primeiraConexaoMedico = (StringUtil.getValor(s, "valor").equalsIgnoreCase("true"));
            }
        }

	logger.log(Level.INFO, "Obtendo médicos para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : ""));

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

        // Full load: every doctor of the filial, with no convenio filter. st2 is opened above and
        // closed in finally on both branches.
        if (primeiraConexaoMedico) {

            try {

                StringBuilder bui = new StringBuilder();
                bui.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(numero(filial));

                ResultSet rs = conexao.executeQuery(st, bui.toString());

                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                while (rs.next()) {
                    xml.abrir("medico");
                    xml.escrever("nome", rs.getString("med_nome"));
                    xml.escrever("conselho", rs.getString("med_conselho"));
                    xml.escrever("crm", rs.getString("med_crm"));
                    xml.escrever("uf", rs.getString("med_uf"));
                    xml.fechar("medico");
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
                xml.escrever("nome", "medicos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                StringBuilder buf = new StringBuilder();
                // The getOperacao result is read as <medico> elements, each holding <campo>
                // entries with nome/valor pairs. A field that is absent stays "", so the <medico>
                // element is always written with all four children.
                buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "medico"));
                String[] lista = StringUtil.getValores(buf.toString(), "medico");

                for (String s : lista) {
                    String nome = "";
                    String conselho = "";
                    String crm = "";
                    String uf = "";

                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_nome")) {
                            nome = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_conselho")) {
                            conselho = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_crm")) {
                            crm = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("med_uf")) {
                            uf = StringUtil.getValor(c, "valor");
                        }
                    }

                    xml.abrir("medico");
                    xml.escrever("nome", nome);
                    xml.escrever("conselho", conselho);
                    xml.escrever("crm", crm);
                    xml.escrever("uf", uf);
                    xml.fechar("medico");

                }

                // The default doctor configured in ParametrosLocais is appended after the list
                // whenever its row exists. This happens even if the list above already contains
                // it, so it can appear twice.
                StringBuilder bui = new StringBuilder();
                bui.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(numero(filial));
                bui.append(" and med_crm = '").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI"));
                bui.append("' and med_uf = '").append(ParametrosLocais.getParametro("medicoUFPadraoRMI"));
                bui.append("' and med_conselho = '").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("'");

                ResultSet rs = conexao.executeQuery(st, bui.toString());

                if (rs.next()) {
                    xml.abrir("medico");
                    xml.escrever("nome", rs.getString("med_nome"));
                    xml.escrever("conselho", rs.getString("med_conselho"));
                    xml.escrever("crm", rs.getString("med_crm"));
                    xml.escrever("uf", rs.getString("med_uf"));
                    xml.fechar("medico");
                }

                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");

                // Reached only after the XML has been fully closed. Any exception above returns
                // early and skips arquivaSQL.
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

	return montaXmlRetorno("1.0", "getMedicos", xml.getXML());
    }

    /**
     * versao must not be null, because equalsIgnoreCase is called on it in both branches. It is
     * also passed to montaXmlRetorno, whereas the sibling methods fix "1.0".
     */
    private String getPrazoEntrega(String chave, String versao, boolean primeiraConexao){

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	logger.log(Level.INFO, "Obtendo prazos entrega para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : "") + " - V: "+versao);

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if(primeiraConexao){

	    try {

		StringBuilder bui = new StringBuilder();
                bui.append("select prz_codigo, prz_descricao ");
                // The extra columns are selected only for "1.1". The output block below reads them
                // under the same test, so the two checks must stay in step. Reading a column that
                // was not selected makes getString throw SQLException.
                if(versao.equalsIgnoreCase("1.1")) bui.append(", prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado ");
                bui.append(" from prazoentrega where fil_codigo = ").append(numero(filial));

                ResultSet rs = conexao.executeQuery(st, bui.toString());

		xml.abrir("parametros");
		xml.abrir("parametro");
		xml.escrever("nome","prazos");
		xml.escrever("tipo", "lista");
		xml.abrir("valor");

		while (rs.next()) {
		    xml.abrir("prazo");
		    xml.escrever("codigo",rs.getString("prz_codigo"));
		    xml.escrever("descricao",rs.getString("prz_descricao"));
                                  if(versao.equalsIgnoreCase("1.1")){
                                      xml.escrever("prazoPrazo",rs.getString("prz_prazo"));
                                      xml.escrever("dias",rs.getString("prz_dias"));
                                      // The hour columns are read with getDate and printed as
                                      // HH:mm.
                                      xml.escrever("horaEntrada",Funcoes.formataData("HH:mm", rs.getDate("prz_horaentrada")));
                                      xml.escrever("horaSaida",Funcoes.formataData("HH:mm", rs.getDate("prz_horasaida")));
                                      xml.escrever("horaSaidaSabado",Funcoes.formataData("HH:mm", rs.getDate("prz_horasaidasabado")));
                                  }
		    xml.fechar("prazo");
		}

		xml.fechar("valor");
		xml.fechar("parametro");
		xml.fechar("parametros");

	    } catch (SQLException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } catch (XMLStringBuilderException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } finally{
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
	    }

	}else{

	    try {

		xml.abrir("parametros");
		xml.abrir("parametro");
		xml.escrever("nome","prazos");
		xml.escrever("tipo", "lista");
		xml.abrir("valor");

		StringBuilder buf = new StringBuilder();
		buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "prazoentrega"));
		// Each <prazoentrega> element holds <campo> nome/valor pairs. Missing fields default to
		// "".
		String[] lista = StringUtil.getValores(buf.toString(), "prazoentrega");

		for (String s : lista){
		    String codigo = "";
                                  String descricao = "";
                                  String prazo = "";
                                  String dias = "";
                                  String horaEntrada = "";
                                  String horaSaida = "";
                                  String horaSaidaSabado = "";

		    String[] campos = StringUtil.getValores(s, "campo");
		    for (String c : campos){
			if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_codigo")){
			    codigo = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_descricao")){
			    descricao = StringUtil.getValor(c, "valor");
                                      }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_prazo")){
                                          prazo = StringUtil.getValor(c, "valor");
                                      }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_dias")){
                                          dias = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_horaentrada")){
                                          horaEntrada = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_horasaida")){
                                          horaSaida = StringUtil.getValor(c, "valor");
			}else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("prz_horasaidasabado")){
                                          horaSaidaSabado = StringUtil.getValor(c, "valor");
                                      }
		    }

		    xml.abrir("prazo");
		    xml.escrever("codigo",codigo);
		    xml.escrever("descricao",descricao);
                                  if(versao.equalsIgnoreCase("1.1")){
                                      xml.escrever("prazoPrazo",prazo);
                                      xml.escrever("dias",dias);
                                      // An empty value or the literal text "null" is written as
                                      // "". Any other value is parsed as HH:mm and formatted
                                      // again, which gives the same HH:mm form as the full-load
                                      // branch.
                                      xml.escrever("horaEntrada",(!Funcoes.textoVazio(horaEntrada) && !horaEntrada.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaEntrada)) : ""));
                                      xml.escrever("horaSaida",(!Funcoes.textoVazio(horaSaida) && !horaSaida.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaida)) : ""));
                                      xml.escrever("horaSaidaSabado",(!Funcoes.textoVazio(horaSaidaSabado) && !horaSaidaSabado.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaidaSabado)) : ""));
                                  }
		    xml.fechar("prazo");
		}

		xml.fechar("valor");
		xml.fechar("parametro");
		xml.fechar("parametros");

                                  // Runs only when the whole list was built without an exception.
                                  conexao.arquivaSQL();

	    } catch (SQLException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } catch (XMLStringBuilderException e) {
		return "<erro>"+e.getMessage()+"</erro>";
	    } finally{
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
	    }

	}
        logger.log(Level.INFO, "13");
	return montaXmlRetorno(versao, "getPrazoEntrega", xml.getXML());
    }

    /**
     * The full load queries setores directly. Otherwise the list comes from getOperacao and is
     * read as <setor> elements.
     */
    private String getSetores(String chave, boolean primeiraConexao){

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	logger.log(Level.INFO, "Obtendo setores para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : ""));

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	// Statements st and st2 are closed in finally on both branches, including the early error
	// returns.
	if(primeiraConexao){

                  try {

                      StringBuilder bui = new StringBuilder();
                      bui.append("select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla from setores where fil_codigo = ").append(numero(filial));

                      ResultSet rs = conexao.executeQuery(st, bui.toString());

                      xml.abrir("parametros");
                      xml.abrir("parametro");
                      xml.escrever("nome","setores");
                      xml.escrever("tipo", "lista");
                      xml.abrir("valor");

                      // A filial with no rows still yields an empty <valor> list, not an error.
                      while (rs.next()) {
                          xml.abrir("setor");
                          xml.escrever("codigo",rs.getString("set_codigo"));
                          xml.escrever("descricao",rs.getString("set_descricao"));
                          xml.escrever("responsavel",rs.getString("set_responsavel"));
                          xml.escrever("cor",rs.getString("set_cor"));
                          xml.escrever("sigla",rs.getString("set_sigla"));
                          xml.fechar("setor");
                      }

                      xml.fechar("valor");
                      xml.fechar("parametro");
                      xml.fechar("parametros");

                  } catch (SQLException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } catch (XMLStringBuilderException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } finally{
                      conexao.fecharStatement(st);
                      conexao.fecharStatement(st2);
                  }

        }else{

            try {

                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome","prazos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                StringBuilder buf = new StringBuilder();
                buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "setores"));
                String[] lista = StringUtil.getValores(buf.toString(), "setor");

                for (String s : lista){
                    String codigo = "";
                    String descricao = "";
                    String responsavel = "";
                    String cor = "";
                    String sigla = "";

                    String[] campos = StringUtil.getValores(s, "campo");
                    // Fields are matched case-insensitively. Unknown campo names are ignored, and
                    // missing ones stay "".
                    for (String c : campos){
                        if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_codigo")){
                            codigo = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_descricao")){
                            descricao = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_responsavel")){
                            responsavel = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_cor")){
                            cor = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("set_sigla")){
                            sigla = StringUtil.getValor(c, "valor");
                        }
                    }

                    xml.abrir("setor");
                    xml.escrever("codigo",codigo);
                    xml.escrever("descricao",descricao);
                    xml.escrever("responsavel",responsavel);
                    xml.escrever("cor",cor);
                    xml.escrever("sigla",sigla);
                    xml.fechar("setor");
                }

                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");

                // Reached only on success. An error return skips it.
                conexao.arquivaSQL();

            } catch (SQLException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } finally{
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }

        }

	return montaXmlRetorno("1.0", "getSetores", xml.getXML());
    }

    /**
     * The full load reads recipientes. Each <recipiente> carries codigo, descricao, tipo,
     * capacidade and unidadeMedida.
     */
    private String getRecipientes(String chave, boolean primeiraConexao){

        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);

        logger.log(Level.INFO, "Obtendo setores para o convenio "+convenio+" na filial "+filial + (primeiraConexao ? " - Primeira conexao" : ""));

	XMLStringBuilder xml = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if(primeiraConexao){

                  try {

                      StringBuilder bui = new StringBuilder();
                      bui.append("select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo from recipientes where fil_codigo = ").append(numero(filial));

                      ResultSet rs = conexao.executeQuery(st, bui.toString());

                      xml.abrir("parametros");
                      xml.abrir("parametro");
                      xml.escrever("nome","recipientes");
                      xml.escrever("tipo", "lista");
                      xml.abrir("valor");

                      while (rs.next()) {
                          xml.abrir("recipiente");
                          xml.escrever("codigo",rs.getString("rec_codigo"));
                          xml.escrever("descricao",rs.getString("rec_descricao"));
                          xml.escrever("tipo",rs.getString("rec_tipo"));
                          xml.escrever("capacidade",rs.getString("rec_capacidade"));
                          xml.escrever("unidadeMedida",rs.getString("unm_codigo"));
                          xml.fechar("recipiente");
                      }

                      xml.fechar("valor");
                      xml.fechar("parametro");
                      xml.fechar("parametros");

                  } catch (SQLException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } catch (XMLStringBuilderException e) {
                      return "<erro>"+e.getMessage()+"</erro>";
                  } finally{
                      conexao.fecharStatement(st);
                      conexao.fecharStatement(st2);
                  }

        }else{

            try {

                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome","prazos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");

                StringBuilder buf = new StringBuilder();
                buf.append(getOperacao(st, st2, numero(filial), numero(convenio), "setores"));
                String[] lista = StringUtil.getValores(buf.toString(), "setor");

                for (String s : lista){
                    String codigo = "";
                    String descricao = "";
                    String tipo = "";
                    String capacidade = "";
                    String unidadeMedida = "";

                    String[] campos = StringUtil.getValores(s, "campo");
                    // Each recipiente starts from empty strings, so fields absent from the parsed
                    // entry are written as "".
                    for (String c : campos){
                        if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_codigo")){
                            codigo = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_descricao")){
                            descricao = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_tipo")){
                            tipo = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("rec_capacidade")){
                            capacidade = StringUtil.getValor(c, "valor");
                        }else if(StringUtil.getValor(c, "nome").equalsIgnoreCase("unm_codigo")){
                            unidadeMedida = StringUtil.getValor(c, "valor");
                        }
                    }

                    xml.abrir("recipiente");
                    xml.escrever("codigo",codigo);
                    xml.escrever("descricao",descricao);
                    xml.escrever("tipo",tipo);
                    xml.escrever("capacidade",capacidade);
                    xml.escrever("unidadeMedida",unidadeMedida);
                    xml.fechar("recipiente");
                }

                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");

                // Runs only after the list has been fully written.
                conexao.arquivaSQL();

            } catch (SQLException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>"+e.getMessage()+"</erro>";
            } finally{
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }

        }

	return montaXmlRetorno("1.0", "getRecipientes", xml.getXML());
    }

    /**
     * Queries usuario with no filial or convenio filter. versao is passed straight to
     * montaXmlRetorno.
     */
    private String getUsuarios(String versao){
        Statement st = conexao.getStatement();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "usuarios");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            // Users with an empty usr_assinatura are left out of the list.
            ResultSet rs = conexao.executeQuery(st, "select usr_codigo, usr_nome, usr_assinatura from usuario where usr_assinatura <> ''");
            while(rs.next()){
                xml.abrir("usuario");
                xml.escrever("codigo", rs.getString("usr_codigo"));
                xml.escrever("nome", rs.getString("usr_nome"));
                // The signature is compacted with StringUtil.compactar before it is written, as
                // the layout text is in getLayout.
                xml.escrever("assinatura", StringUtil.compactar(rs.getString("usr_assinatura")));
                xml.fechar("usuario");
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            // The return happens inside try, and finally still closes st afterwards.
            return montaXmlRetorno(versao, "getUsuarios", xml.getXML());
        } catch (Exception ex) {
            // This error reply has a different shape from the other methods: a fixed <erro> text
            // followed by a <mensagem> element with the exception message.
            return "<erro>Erro ao recuperar os usuários.</erro><mensagem>"+ex.getMessage()+"</mensagem>";
        }finally{
            conexao.fecharStatement(st);
        }
    }

    /**
     * Accepts only an optional minus sign followed by digits, after trimming. For example " 42 "
     * gives "42" and "-7" passes, while null, "", "+5", "1.5" and "12a" all throw. It throws
     * SQLException so each caller's SQLException handler turns a bad code into an <erro> reply,
     * and only digit strings are ever concatenated into the queries.
     */
    private static String numero(String valor) throws SQLException {
        if (valor == null || !valor.trim().matches("-?\\d+")) {
            throw new SQLException("Código inválido: " + valor);
        }
        return valor.trim();
    }
}
