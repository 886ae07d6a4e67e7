/*
 * Imports additional data for an external lab's exams from an XML file. It parses the file into
 * lists of DadoAdicional keyed by exam code, then loads the lab's exams from examesalvaro and
 * attaches to each exam the list that matches its code. For each updated exam it saves the exam's
 * XML onto every matching mapping in examematcoletalabexterno. It then deletes and reinserts the
 * lab's exam rows and commits through Conexao.arquivaSQL. Work goes through statements from
 * Conexao; on an SQLException or SalvaDadosException, Conexao.anulaSQL is called instead.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParserImportacaoEvtevexWS {

	/**
	 * Returns the exams that received data. It returns null when the file yields no entries, or
	 * after showing an SQLException or SalvaDadosException through ErrorLogger. Other exceptions,
	 * such as XML parsing failures, propagate to the caller.
	 */
	public static ArrayList<ExameAlvaro> importarDadosAdicionais( File fileDadosAdicionais, int codigoLabExterno, JProgressBar progress ) throws Exception{
		try {
		    Map<String, List<DadoAdicional>> dadosAdicionais = ParserImportacaoEvtevexWS.loadDadosAdicionais( fileDadosAdicionais );
		    Map<String, Set<DadoAdicional>> examesXdados = new HashMap<String, Set<DadoAdicional>>();
			Statement st = Conexao.getStatement();
			// An empty map returns null before anything is deleted. The map is empty for a file
			// name not ending in "xml", a root other than exames, or no exame children.
			if(dadosAdicionais.size() <= 0) {
                return null;
			}
			
			Set<ExameAlvaro> examesAlvaro = loadExamesAlvaro(st, codigoLabExterno);
			Set<ExameAlvaro> examesRelacionados = getExamesRelacionados(codigoLabExterno);
			
			ArrayList<ExameAlvaro> examesAtualizados = new ArrayList<ExameAlvaro>(); 
			ArrayList<ExameAlvaro> examesAtualizar = new ArrayList<ExameAlvaro>(); 
			
			if(progress != null) {
			    // The maximum is twice the exam count because this loop and inserirExamesAlvaro
			    // each advance the bar once per exam. For example, 50 exams give a maximum of 100.
			    progress.setMaximum( examesAlvaro.size()*2 );
			    progress.setValue(0);
			}
			// Rows are deleted before inserirExamesAlvaro writes them again, and arquivaSQL runs
			// only after both steps. An SQLException or SalvaDadosException calls anulaSQL instead.
			IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 1);
			// Lookup uses the trimmed exam code, matching the keys that loadDadosAdicionais trims.
			// Exams without an entry are skipped here but are still reinserted later.
			for(ExameAlvaro exAlvaro : examesAlvaro ) {
			    if(progress != null) {
			        progress.setValue( progress.getValue()+1 );
			    }
			    List<DadoAdicional> listDados = dadosAdicionais.get( exAlvaro.getCodigo().trim() );
			    if (listDados == null ) {
			        continue;
			    }
			    
			    
			      examesAtualizar.add( exAlvaro );
			      exAlvaro.setDadosAdicionais( listDados );
			    
			    
			}
			// Compares every updated exam with every related mapping through ExameAlvaro.equals.
			// Each match saves this exam's XML to the mapping's evtevex exam and material. That
			// material must parse as an int.
			for(ExameAlvaro exameAtualizar: examesAtualizar) {
			    Iterator it = examesRelacionados.iterator();
    			while (it.hasNext()) {
    			    ExameAlvaro exameRelacionado = (ExameAlvaro) it.next();
    			    
    			    if(exameRelacionado.equals(exameAtualizar)) {
    			        IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, exameRelacionado.getExameEvtevex(), Integer.parseInt(exameRelacionado.getMaterialEvtevex()), exameAtualizar.getXml());
    			    }
    			}
    			// Each exam is added once, whether or not any mapping matched.
    			examesAtualizados.add(exameAtualizar);
			}
			
			// Reinserts every loaded exam, not only the updated ones, because the delete above
			// removed them all.
			inserirExamesAlvaro(examesAlvaro, st, codigoLabExterno, progress);
			Conexao.arquivaSQL();
			return examesAtualizados;
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				e.printStackTrace();
			}
			ErrorLogger.mostraMensagem(null, e.getMessage() , e.getStackTrace(), "ParserImportacaoEvtevexWS: 303");
		} catch (SalvaDadosException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			ErrorLogger.mostraMensagem(null, e.getMessage() , e.getStackTrace(), "ParserImportacaoEvtevexWS");
		}
		return null;
	}
	
	/**
	 * Reads the mappings of this branch and lab that have a non-empty XML, using its own
	 * statement. It returns an empty set when no statement is available or the query fails; a
	 * failure is also shown through ErrorLogger.
	 */
	private static Set<ExameAlvaro> getExamesRelacionados(int codigoLabExterno) {
		String SQL = "";
		Statement st = Conexao.getStatement();
		if(st != null) {
			try {
				StringBuilder builder = new StringBuilder("select \n");
				builder.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
				builder.append("from examematcoletalabexterno a \n");
				builder.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
				builder.append("where \n");
				builder.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				builder.append("  a.lae_codigo = ").append(codigoLabExterno).append(" and \n");
				builder.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");
				return ExameAlvaro.getExames(Conexao.executeQuery(st, SQL+builder.toString()));
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage()+"\nSQL: "+SQL , e.getStackTrace());
			}
		}
		return new HashSet<ExameAlvaro>();
	}
	
	/**
	 * Carrega os exames do alvaro cadastrados na tabela examesalvaro.
	 * @param st
	 * @param codigoLabExterno
	 * @return
	 * @throws SQLException
	 */
	private static Set<ExameAlvaro> loadExamesAlvaro(Statement st, int codigoLabExterno)
			throws SQLException {
		// A HashSet, so exams that ExameAlvaro.equals considers equal are kept once.
		Set<ExameAlvaro> exames = new HashSet<ExameAlvaro>();
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_codigo, lae_codigo, alv_codexame, alv_codmaterial, alv_descricaoexame, alv_descricaomaterial, alv_xml ");
		sql.append(" from examesalvaro ");
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo = ").append(codigoLabExterno);

		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		while (rs.next()) {
			ExameAlvaro e = new ExameAlvaro(rs.getString("alv_xml"));
			e.setCodigo(rs.getString("alv_codexame"));
            e.setDescricao(rs.getString("alv_descricaoexame"));
			e.setMaterial(rs.getString("alv_codmaterial"));
            e.setMaterialDescricao(rs.getString("alv_descricaomaterial"));
			exames.add(e);
		}
		return exames;
	}
	
	/**
	 * Carrega o XML do Exame Alvaro e o seu respectivo exame, critica e unidade.
	 * @param fileDadosAdicionais
	 */
	private static Map<String, List<DadoAdicional>> loadDadosAdicionais( File fileDadosAdicionais) throws Exception {
	    // Expects the structure exames/exame/codigo plus exames/exame/dadosobrigatorios/dado,
	    // where each dado has critica and unidade children. Element names are compared
	    // case-insensitively. Any other file or root yields an empty map.
	    Map<String, List<DadoAdicional>> dadosAdicionais = new HashMap<String, List<DadoAdicional>>();
	    if(fileDadosAdicionais.getName().toLowerCase().endsWith("xml")){

	        Document doc = XMLUtil.analisarXML(fileDadosAdicionais);
	        if(doc != null) {
	            Element raiz = doc.getDocumentElement();
	            if(!raiz.getNodeName().equalsIgnoreCase("exames")) {
	                return dadosAdicionais;
	            }
	            List<Element> filhos = XMLUtil.getElementosFilhos(raiz);
	            if(raiz.getNodeName().equalsIgnoreCase("exames")) {
	                for( Element e : filhos ) {
	                    if(e.getNodeName().equalsIgnoreCase("exame")) {
	                        List<DadoAdicional> dadosAdc = new ArrayList<DadoAdicional>();
	                        List<Element> filhosEx = XMLUtil.getElementosFilhos(e);
	                        // An exame without a codigo child is stored under the empty key. A
	                        // later exame with the same trimmed code replaces the earlier one's
	                        // list.
	                        String codigo = "";
	                        for( Element ef :filhosEx ) {
	                            if(ef.getNodeName().equalsIgnoreCase("codigo")) {
	                                codigo = ef.getTextContent();
	                            } else if( ef.getNodeName().equalsIgnoreCase("dadosobrigatorios") ) {
	                                List<Element> filhosDados = XMLUtil.getElementosFilhos(ef);
	                                for( Element dobg : filhosDados ) {
	                                    // A DadoAdicional is created for each child, but only dado
	                                    // elements are added. Critica becomes the description, and
	                                    // unidade becomes the unit.
	                                    DadoAdicional dadoAd = new DadoAdicional();
	                                    if( dobg.getNodeName().equalsIgnoreCase("dado") ) {

	                                        List<Element> infosCritica = XMLUtil.getElementosFilhos(dobg);
	                                        for( Element info : infosCritica ) {
	                                            if(info.getNodeName().equalsIgnoreCase("critica") ) {
	                                                dadoAd.setDescricao( info.getTextContent() );
	                                            } else if( info.getNodeName().equalsIgnoreCase("unidade") ) {
	                                                dadoAd.setUnidade( info.getTextContent() );
	                                            }
	                                        }
	                                        dadosAdc.add( dadoAd );
	                                    }
	                                }
	                            }
	                        }
	                        dadosAdicionais.put( codigo.trim(), dadosAdc );
	                    }
	                }
	            }
	        }
	    }
	    return dadosAdicionais;
	}
	
	private static void inserirExamesAlvaro(Set<ExameAlvaro> exames, Statement st, int codigoLabExterno, JProgressBar progress) throws SalvaDadosException, SQLException {
		for( ExameAlvaro ep : exames ) {
		    if(progress != null) {
		        progress.setValue( progress.getValue()+1 );
		    }
			// Exams missing a code or a material are not inserted, but they still advance the
			// progress bar.
			if(Funcoes.textoVazio(ep.getCodigo()) || Funcoes.textoVazio(ep.getMaterial())) {
				continue;
			}
			
			// A null material description becomes an empty string before StringUtil.textoDB.
			// Single quotes are removed from the XML before insertion.
			IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 1, ep.getCodigo(), ep.getMaterial(), ep.getDescricao(), StringUtil.textoDB( ep.getMaterialDescricao() != null ? ep.getMaterialDescricao() : "" ), ep.getXml().replace( "'", "" ));
		}
	}
}
