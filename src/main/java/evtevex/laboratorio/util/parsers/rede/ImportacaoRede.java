/*
 * Swing screen that imports a semicolon-separated CSV exported by the Rede lab and replaces the
 * stored Rede exams of the default branch and this external lab. importarArquivo asks for the file
 * and stores it in arquivo, and importarExamesRede parses it through importaArquivoRede. It then
 * rewrites the examesrede rows, saves fresh XML for Evtevex links whose code is still in the file
 * and saves null for links whose code vanished. It ends with Conexao.arquivaSQL, or
 * Conexao.anulaSQL on error. The inherited progress bar and information text are updated along the
 * way.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.ParserUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

/**
 * Esta classe foi criada para realizar a importacao de um arquivo gerado pelo
 * modulo de exportacao de tabela do lab. rede.
 * 
 *
 */
public class ImportacaoRede extends AbstractImportadorLabExterno{
	
	// Posicoes do arquivo
	private static final int TAG_MNEMONICO 		= 0;
	/**
	 * The quantity column is never read; only mnemonic, description, alias and field name are
	 * used.
	 */
	private static final int TAG_EXAME_DESCRICAO= 1;
	private static final int TAG_QUANTIDADE 	= 2;
	private static final int TAG_APELIDO 		= 3;
	private static final int TAG_NOME_DO_CAMPO 	= 4;
	
	/**
	 * Set from the file chooser before importarExamesRede runs; importaArquivoRede reads it.
	 */
	private File arquivo;

	public ImportacaoRede(int codigoLabExterno) {
		super("Importação de Exames", "Importação de exames do Lab. Rede", codigoLabExterno, Protocolo.Rede);
		getButtonImportar().setText("Importar Exames");
	}
	
	public static long getModuloAcesso() {
		return 904000101;
	}
	
	@Override
	protected void habilitarBotoes(boolean habilitar) {
		super.habilitarBotoes(habilitar);
	}
	
	
	@Override
	public void anexarTextoInformacoes(String texto) {
		super.anexarTextoInformacoes(texto);
	}
	
	/**
	 * Returns true only when a file was chosen and at least one exam was parsed from it. Database
	 * errors are logged inside importarExamesRede, so the table is still shown and true returned
	 * in that case. Cancelling, an empty file or an exception returns false, and the progress bar
	 * is hidden in every case.
	 */
	@Override
	protected boolean importarArquivo() {
		boolean retorno = false;
		
		try {
			
			StringBuilder bui = new StringBuilder();
			setTextoInformacoes("Buscando dados... aguarde.");
			Thread.sleep(50);
			progress.setValue(0);
			progress.setVisible(true);
			
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			// With the accept-all filter removed, only the CSV filter is offered.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo CSV do Lab. S. Rede (*.csv)", "csv"));
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				arquivo  = chooser.getSelectedFile();
				Set<ExameRede> exames = importarExamesRede();
				Thread.sleep(50);
				if(exames.size() > 0){
					
					bui.append("\n\nOs seguintes exames foram atualizados: \n\n");
									
					bui.append("+--------+-----------------------------------------------------------------------------+\n");
					bui.append("| CODIGO |                                  EXAME                                      |\n");
					bui.append("+--------+-----------------------------------------------------------------------------+");
								
					for(ExameRede exameRede: exames){
						// The code is fitted to 8 columns and the description to 77, the widths of
						// the header cells above.
						bui.append("\n|").append(StringUtil.formatarColuna(exameRede.getCodigo(), 8,'e'));
						bui.append("|").append(StringUtil.formatarColuna(exameRede.getDescricao(), 77, 'c')).append("|");
					}
					bui.append("\n+--------+-----------------------------------------------------------------------------+");
					
					anexarTextoInformacoes(bui.toString());
					anexarTextoInformacoes("\nImportação concluída");
					retorno =  true;				
				
				}
			}
			
			
			
		}catch(Exception e) {
			retorno = false;
			ErrorLogger.mostraMensagem(this, "Não foi possivel importar arquivo - Lab. Rede - " + e.getMessage(), e.getStackTrace());
		}
		progress.setVisible(false);
		return retorno;
	}
	
	/**
	 * Reads the whole file into one string and splits it with ParserUtil.parserCsv on ';'. A row
	 * whose mnemonic is MNEMONICO, in any case, is the header and is skipped. A row with a
	 * non-empty mnemonic starts a new ExameRede, and a row with an empty mnemonic adds its field
	 * to the exam started last. Each field row yields two CampoRede entries: the alias with the
	 * field name, and "MET_" plus the alias with "Método utilizado " before the name.
	 */
	private HashSet<ExameRede> importaArquivoRede() throws Exception {
		HashSet<ExameRede> examesRede = new HashSet<ExameRede>();		
		BufferedReader csvTabela = new BufferedReader(new FileReader(arquivo));
		StringBuilder tabela = new StringBuilder();
		String line;
		while ((line = csvTabela.readLine()) != null)
			tabela.append(line).append("\n");
		csvTabela.close();
		List<List<String>> dados  = ParserUtil.parserCsv(tabela.toString(), ";","");
		String exame = "";
		ExameRede exameRede = null;
		for(List<String> list: dados){
			if(list.get(TAG_MNEMONICO).toUpperCase().equals("MNEMONICO"))	
				continue;
			if(Funcoes.textoVazio(list.get(TAG_MNEMONICO))) {
				exameRede.setCampo(new CampoRede(list.get(TAG_APELIDO), list.get(TAG_NOME_DO_CAMPO).trim()));
				exameRede.setCampo(new CampoRede("MET_" + list.get(TAG_APELIDO), "Método utilizado " + list.get(TAG_NOME_DO_CAMPO).trim()));
				continue;
			}
				
			//insiro o exame anterior na lista e crio o atual
			if(!list.get(TAG_MNEMONICO).equalsIgnoreCase(exame) && exameRede != null){
				examesRede.add(exameRede);
				exame = list.get(TAG_MNEMONICO);
			}
			
			exameRede = new ExameRede(list.get(TAG_MNEMONICO), list.get(TAG_EXAME_DESCRICAO));
			exameRede.setCampo(new CampoRede(list.get(TAG_APELIDO), list.get(TAG_NOME_DO_CAMPO).trim()));
			exameRede.setCampo(new CampoRede("MET_" + list.get(TAG_APELIDO), "Método utilizado " +  list.get(TAG_NOME_DO_CAMPO).trim()));
		}
		
		// The last exam has no following row to trigger its insertion, so it is added here.
		if(exameRede != null)
			examesRede.add(exameRede);
		
		return examesRede;
	}
	
	/**
	 * 
	 * Importa os exames do arquivo para a tabela examesrede e atualiza os
	 * vinculos com os exames do Evtevex
	 * 
	 * @return Retorna os exames lidos do arquivo
	 * @throws Exception
	 */
	private Set<ExameRede> importarExamesRede() throws Exception {
		// Parsed first; when the file yields no exams the database is not touched and the empty
		// set is returned.
		HashSet<ExameRede> examesNovos = importaArquivoRede();
		Set<ExameRede> examesExcluidos = new HashSet<ExameRede>();
	
		Statement st = Conexao.getStatement();
		if (st != null && examesNovos.size() > 0) {
			try {
				// Existing links are read before the delete below because their Evtevex exam and
				// material are needed after the rows are replaced; the map is keyed by code
				// exactly as stored.
				Map<String, ExameRede> examesAntigosRelac = ImportacaoRede.examesMap(ImportacaoRede.getExamesRelacionados(codigoLabExterno));
				// Snapshot of all current examesrede rows of the default branch, taken before they
				// are deleted.
				Set<ExameRede> examesAntigos = loadExamesRede(st);
				IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 6);
	
				if (progress != null) {
					progress.setMaximum(examesNovos.size());
					progress.setValue(0);	
				}
				
				inserirExamesRede(examesNovos, st, codigoLabExterno, progress);
	
				// retainAll uses ExameRede.equals, so this keeps the new objects, with the newly
				// parsed fields, whose code matches an existing link ignoring case.
				Set<ExameRede> examesNovosRel = new HashSet<ExameRede>(examesNovos);
				examesNovosRel.retainAll(examesAntigosRelac.values());
	
				if (progress != null) {
					progress.setMaximum(examesNovosRel.size());
					progress.setValue(0);
				}
	
				for (ExameRede ex : examesNovosRel) {
					if (progress != null) {
						progress.setValue(progress.getValue() + 1);
					}
					ExameRede exAntigo = examesAntigosRelac.get(ex.getCodigo());
					// Copying the old link's Evtevex exam and material lets the save below target
					// the same link row.
					ex.setExameEvtevex(exAntigo.getExameEvtevex());
					ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
					// The rewritten XML carries the newly imported fields under the existing Evtevex
					// exam and material.
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), ex.getMaterialEvtevex(), StringUtil.textoDB(ex.getXML()));
				}
	
				examesExcluidos.addAll(examesAntigos);
				examesExcluidos.removeAll(examesNovos);				
	
				// Links whose code is absent from the file are saved again with null in place of
				// XML.
				Set<ExameRede> examesExcluidosRel = new HashSet<ExameRede>(examesAntigosRelac.values());
				examesExcluidosRel.removeAll(examesNovos);
				for (ExameRede ex : examesExcluidosRel) {
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,  ex.getExameEvtevex(), ex.getMaterialEvtevex(), null);
				}
				
				// Reached only when every step above succeeded; any exception goes to
				// Conexao.anulaSQL and is logged, and the parsed exams are still returned.
				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e2) {
					e.printStackTrace();
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}
	
		return examesNovos;
	}
	
	/**
	 * Covers every lab of the default branch. The XML supplies the fields, then the columns
	 * overwrite code and description and add the material data the XML lacks.
	 */
	private Set<ExameRede> loadExamesRede(Statement st) throws SQLException {
		Set<ExameRede> exames = new HashSet<ExameRede>();
		StringBuilder sql = new StringBuilder();
		sql.append(" select fil_codigo, lae_codigo, red_codexame, red_codmaterial, red_descricaoexame, red_descricaomaterial, red_xml ");
		sql.append("   from examesrede ");
		sql.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		
		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		while (rs.next()) {
			ExameRede e = new ExameRede(rs.getString("red_xml"));
			e.setCodigo(rs.getString("red_codexame"));
			e.setDescricao(rs.getString("red_descricaoexame"));
			e.setCodigoMaterial(rs.getInt("red_codmaterial"));
			e.setDescricaoMaterial(rs.getString("red_descricaomaterial"));
			exames.add(e);
		}
		return exames;
	}
	
	/**
	 * Loads each Evtevex exam/material of this lab in the default branch whose link holds
	 * non-empty XML, rebuilding the Rede exam from it. Because the result is a HashSet of
	 * ExameRede, two links whose XML has the same code, ignoring case, keep only the first read. A
	 * SQL error is logged and an empty set returned, as when no statement is available.
	 */
	private static Set<ExameRede> getExamesRelacionados(int codigoLabExterno) {
		String SQL = "";
	
		Statement st = Conexao.getStatement();
	
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  a.exa_codigo, a.mco_codigo, c.ele_xmllabexterno, a.lae_codigo \n");
				bui.append("from examematcoleta a \n");
				bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
				bui.append("left join examematcoletalabexterno c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.lae_codigo = c.lae_codigo ");
				bui.append("where \n");
				bui.append(" c.ele_xmllabexterno <> '' and c.ele_xmllabexterno is not null and \n");
				bui.append(" b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append(" b.lae_codigo = ").append(codigoLabExterno);
				
				ResultSet rs =  Conexao.executeQuery(st, SQL + bui.toString());
		
				Funcoes.validarNaoNull(rs,"res");
				HashSet<ExameRede> list = new HashSet<ExameRede>();
				// rs.first() needs a scrollable result set; the do/while reads that first row
				// before advancing.
				if (rs.first()) {
					do {
						ExameRede e = new ExameRede(rs.getString("ele_xmllabexterno"));
						e.setExameEvtevex(rs.getString("exa_codigo"));
						e.setMaterialEvtevex(rs.getInt("mco_codigo"));
						list.add(e);
					} while (rs.next());
				}
				return list;
	
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
			}
		}
		return new HashSet<ExameRede>();
	}

	/**
	 * Keys each exam by its code as stored; a later exam with the same code replaces an earlier
	 * one.
	 */
	private static Map<String, ExameRede> examesMap(Collection<ExameRede> exames) {
		Map<String, ExameRede> examesMap = new HashMap<String, ExameRede>();
		for (ExameRede ex : exames) 
			examesMap.put(ex.getCodigo(), ex);
		return examesMap;
	}
	
	/**
	 * The bar advances once per exam, including those skipped for an empty code, so it reaches the
	 * maximum set from examesNovos.size(). Each row stores XML with code, description and fields
	 * only.
	 */
	private void inserirExamesRede(Set<ExameRede> exames, Statement st, int codigoLabExterno, JProgressBar progress) 
			throws SQLException, SalvaDadosException {
		for (ExameRede ep : exames) {
			if (progress != null) 
				progress.setValue(progress.getValue() + 1);
			if (Funcoes.textoVazio(ep.getCodigo()))
				continue;
			IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 6, ep.getCodigo(), ep.getCodigoMaterial(),
					StringUtil.textoDB(ep.getDescricao()), StringUtil.textoDB(ep.getDescricaoMaterial()), StringUtil.textoDB(ep.getXML()));
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}
}
