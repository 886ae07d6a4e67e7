/*
 * Imports the external lab's exam catalogue from an .xls spreadsheet and keeps existing exam and
 * material relations pointing at it. It can also export those relations to a spreadsheet for
 * manual mapping. The import button runs importarArquivo, which picks a file and calls
 * importarExamesBalague. That method reads rows through importarExames, loads the old exams and
 * relations, deletes the previous import, inserts the new exams and re-saves the relations through
 * IntegracaoLabExternoUtil, then returns the exams that disappeared so they can be listed. The
 * extra export button is routed through actionPerformed to exportarPlanilha.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.excel.EscreverArquivoXls;
import evtevex.util.excel.Excel;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

public class ImportacaoBalague extends AbstractImportadorLabExterno {
	
	/**
	 * Zero-based column positions in a spreadsheet row; importarExames only accepts rows with
	 * exactly five cells, one per constant.
	 */
	private static final int COLUNA_MATERIAL = 0;
	
	private static final int COLUNA_CODIGO_BCL_NUMERICO = 1;
	
	private static final int COLUNA_CODIGO_BCL_TEXTO = 2;
	
	private static final int COLUNA_DESCRICAO_EXAME_BCL = 3;
	
	private static final int COLUNA_DESCRICAO_CAMPO_RESULTADO = 4;

	/**
	 * Passing this as the listener sends its clicks to actionPerformed, which tells it apart from
	 * the inherited buttons by event source; 'I' is its mnemonic.
	 */
	private JButton buttonExportarExames = ComponenteFactory.novoJButton("Exportar planilha de exames", 'I', this);

	public ImportacaoBalague(int codigoLabExterno) {
		super("Importação de Exames", "Importação de exames do Lab. Balague", codigoLabExterno, Protocolo.Balague);
		getButtonImportar().setText("Importar Exames");
		// Index 1 places the export button right after the first button already in the panel.
		getPanelBotoes().add(buttonExportarExames, 1);
	}

	public static long getModuloAcesso() {
		return 904000101L;
	}

	@Override
	protected void habilitarBotoes(boolean habilitar) {
		super.habilitarBotoes(habilitar);
	}

	@Override
	public void anexarTextoInformacoes(String texto) {
		super.anexarTextoInformacoes(texto);
	}
	
	
	@Override
	protected boolean importarArquivo() {

		// Stays false when the chooser is cancelled, so only an approved file that imports without
		// an exception yields true.
		boolean retorno = false;

		try {

			StringBuilder bui = new StringBuilder();

			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo [Excel 97/2000/XP] do Lab. S. Balagué (*.xls)", "xls"));

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

				// Runs the whole read, delete, insert and relate sequence; the returned set holds
				// exams from the previous import that are not among the new ones.
				Set<ExameBalague> excluidos = importarExamesBalague(chooser.getSelectedFile(), codigoLabExterno, progress);
				Thread.sleep(50);
				setTextoInformacoes("Buscando dados... aguarde.");
				Thread.sleep(50);
				// The bar was driven by importarExamesBalague; it is reset here and hidden again
				// at the end, on success and failure alike.
				progress.setValue(0);
				progress.setVisible(true);

				// The table is printed only when something was removed; column widths 8, 50 and 26
				// match the dashes in the header lines.
				if ((excluidos != null) && (excluidos.size() > 0)) {

					bui.append("\n\nOs seguintes exames foram excluidos: \n\n");
					bui.append("+--------+-----------------------------------------------------------------------------+\n");
					bui.append("| CODIGO |                      EXAME                       |          MATERIAL        |\n");
					bui.append("+--------+-----------------------------------------------------------------------------+");

					for (ExameBalague exameBalague : excluidos) {
						bui.append("\n|").append(StringUtil.formatarColuna(exameBalague.getCodigo().toString(), 8, 'e'));
						bui.append("|").append(StringUtil.formatarColuna(exameBalague.getDescricao(), 50, 'c'));
						bui.append("|").append(StringUtil.formatarColuna(exameBalague.getMaterial(), 26, 'c')).append("|");
					}

					bui.append("\n+--------+-----------------------------------------------------------------------------+");
					anexarTextoInformacoes(bui.toString());
				}

				anexarTextoInformacoes("\nImportação concluída");
				retorno = true;
			}

		} catch (Exception e) {
			retorno = false;
			ErrorLogger.mostraMensagem(this, "Não foi possível importar arquivo - Lab. Rede - " + e.getMessage(), e.getStackTrace());
		}

		// Runs after the catch as well, so the bar is hidden after an error too.
		progress.setVisible(false);

		return retorno;
	}
	
	/**
	 * Groups consecutive rows by their numeric code. A row whose code differs from the previous
	 * accepted row starts a new ExameBalague, and every accepted row adds one CampoBalague to the
	 * current exam. Rows without five cells or with a non-numeric code column, such as headers or
	 * blank lines, are skipped. For example, rows 10/A, 10/B and 11/C give exam 10 with fields A
	 * and B, and exam 11 with field C.
	 */
	private Set<ExameBalague> importarExames(File file) throws IOException {
		Set<ExameBalague> examesBalague = new HashSet<ExameBalague>();
		List<List<Object>> dados = Excel.ler(file);
		ExameBalague exBcl = new ExameBalague();
		// Code -1 makes the first accepted row start a new exam unless its own code is -1.
		exBcl.setCodigo(-1);
		
		for (List<Object> linha : dados) {
			
			if ((linha.size() != 5) || (!Funcoes.isNumeric(linha.get(COLUNA_CODIGO_BCL_NUMERICO).toString())))
				continue;
			
			// Cells may come back as doubles, so the text is parsed as a double and truncated:
			// "1234.0" becomes 1234 and "12.9" becomes 12.
			int codigo = new Double(Double.parseDouble(linha.get(COLUNA_CODIGO_BCL_NUMERICO).toString())).intValue();
			if (!exBcl.getCodigo().equals(codigo)) {
				exBcl = new ExameBalague();
				exBcl.setCodigo(codigo);
				exBcl.setDescricao(linha.get(COLUNA_DESCRICAO_EXAME_BCL) instanceof String ? linha.get(COLUNA_DESCRICAO_EXAME_BCL).toString() : "Tipo não é uma String");
				exBcl.setMaterial(linha.get(COLUNA_DESCRICAO_EXAME_BCL) instanceof String ? linha.get(COLUNA_MATERIAL).toString() : "Tipo não é uma String");
				// The exam is added to the set before its fields, which keep being appended to the
				// same object while the following rows repeat its code.
				examesBalague.add(exBcl);
			}
			
			CampoBalague campoBcl = new CampoBalague();
			campoBcl.setCodigo(linha.get(COLUNA_CODIGO_BCL_TEXTO) instanceof String ? linha.get(COLUNA_CODIGO_BCL_TEXTO).toString() : "Tipo informado é uma String");
			campoBcl.setComentario(linha.get(COLUNA_DESCRICAO_CAMPO_RESULTADO) instanceof String ? linha.get(COLUNA_DESCRICAO_CAMPO_RESULTADO).toString() : "Tipo informado é uma String");
		    exBcl.addCampo(campoBcl);			
		}
		return examesBalague;
	}
	
	/**
	 * Returns an empty set and touches nothing when no statement is available or the file yields
	 * no exams. On a failure in the database steps, the error is shown, Conexao.anulaSQL is
	 * called, and the set returned holds whatever had been added before the failure; no exception
	 * reaches the caller.
	 */
	private Set<ExameBalague> importarExamesBalague(File file, int codigoLabExterno, JProgressBar progress) throws Exception {
		
		// Importa arquivo
		// Monta mapeamento de exames relacionados
		// Exclui exames importados anteriormente
		// Insere registros
		// Atualiza registros de exames relacionados
		
		Hashtable<String, String> materiais = null;
		Set<ExameBalague> examesNovos = importarExames(file);
		Set<ExameBalague> examesExcluidos = new HashSet<ExameBalague>();
		Statement st = Conexao.getStatement();

		if ((st != null) && (examesNovos.size() > 0)) {
			try {
				// Relations are read before the delete so their exam and material links can be
				// copied onto the new rows. They are keyed by lab code, so a later relation with a
				// repeated code replaces an earlier one.
				Map<Integer, ExameBalague> examesAntigosRelac = examesMap(getExamesRelacionados(codigoLabExterno));
				// Snapshot of the previous import, needed later to work out which exams were
				// removed.
				Set<ExameBalague> examesAntigos = loadExamesBalague(st, codigoLabExterno); 
				
				// Clears the earlier type-4 records for this branch and lab before the new ones
				// are inserted with the same type.
				IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 4);
				
				if (progress != null) {
					progress.setMaximum(examesNovos.size());
					progress.setValue(0);
				}
				
				inserirExamesBalague(examesNovos, st, codigoLabExterno, progress);
				
				// relaciona exames existentes
				Set<ExameBalague> examesNovosRel = new HashSet<ExameBalague>(examesNovos);
				// Keeps only the new exams equal to some related old exam, that is, those whose
				// relation must be carried over.
				examesNovosRel.retainAll(examesAntigosRelac.values()); 
				if (progress != null) {
					progress.setMaximum(examesNovosRel.size());
					progress.setValue(0);
				}
				
				for (ExameBalague ex : examesNovosRel) {
					if (progress != null) {
						progress.setValue(progress.getValue() + 1);
					}
					
					// relaciona
					ExameBalague exAntigo = examesAntigosRelac.get(ex.getCodigo()); 
					ex.setExameEvtevex(exAntigo.getExameEvtevex());
					ex.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
					
					// Saves the relation again with the new exam's XML, so its fields follow the
					// freshly imported layout. A material code that is not an integer throws
					// NumberFormatException and sends the whole batch to the catch.
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, 
							Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), 
							Integer.parseInt(ex.getMaterialEvtevex()), StringUtil.textoDB(ex.getXml()));
				}
				
				examesExcluidos.addAll(examesAntigos);
				// Removed exams are the old import minus the new one, as decided by ExameBalague
				// equality.
				examesExcluidos.removeAll(examesNovos);

				Set<ExameBalague> examesExcluidosRel = new HashSet<ExameBalague>(examesAntigosRelac.values());
				// Relations whose exam no longer appears in the file are saved back with their own
				// stored XML and links unchanged.
				examesExcluidosRel.removeAll(examesNovos);
				
				for (ExameBalague ex : examesExcluidosRel) {
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, 
							Variaveis.filialPadrao, codigoLabExterno, ex.getExameEvtevex(), 
							Integer.parseInt(ex.getMaterialEvtevex()), StringUtil.textoDB(ex.getXml()));
				}
				
				// Reached only when every step above succeeded; any exception skips it and goes to
				// Conexao.anulaSQL instead.
				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e2) {
					e.printStackTrace();
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImportacaoBalague");
			}
		}

		return examesExcluidos;
	}
	
	/**
	 * Inserts one type-4 record per exam, skipping exams with an empty material, and advances the
	 * progress bar for every exam, skipped ones included. The description is trimmed and cut to
	 * 100 characters, so a 130-character description is stored as its first 100.
	 */
	private static void inserirExamesBalague(Set<ExameBalague> exames, Statement st, 
			int codigoLabExterno, JProgressBar progress) throws SQLException, SalvaDadosException {
		for (ExameBalague eb : exames) {
			if (progress != null) {
				progress.setValue(progress.getValue() + 1);
			}
			if (!Funcoes.textoVazio(eb.getMaterial())) {
				IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, 
						codigoLabExterno, 4, eb.getCodigo(), 
						StringUtil.textoDB((eb.getDescricao().trim().length() > 100) ? eb.getDescricao().trim().substring(0, 100) : eb.getDescricao().trim()), 
						StringUtil.textoDB(eb.getMaterial()), StringUtil.textoDB(eb.getXml()));
			}
		}
	}
	
	/**
	 * Reads the stored relations for the default branch and this lab that carry a non-empty XML.
	 * Returns an empty set when no statement is available, or when the query fails after the error
	 * has been shown.
	 */
	private static Set<ExameBalague> getExamesRelacionados(int codigoLabExterno) {
		String SQL = "";
		Statement st = Conexao.getStatement();

		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select \n");
				bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
				bui.append("from examematcoletalabexterno a \n");
				bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
				bui.append("where \n");
				bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append("  a.lae_codigo = ").append(codigoLabExterno).append(" and \n");
				bui.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");
				
				return ExameBalague.getExames(Conexao.executeQuery(st, SQL + bui.toString()));
				
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
			}
		}
		return new HashSet<ExameBalague>();
	}
	
	/**
	 * With repeated codes, the exam iterated last wins, since put overwrites the key.
	 */
	private Map<Integer, ExameBalague> examesMap(Collection<ExameBalague> exames) {
		Map<Integer, ExameBalague> examesMap = new HashMap<Integer, ExameBalague>();
		for (ExameBalague ex : exames)
			examesMap.put(ex.getCodigo(), ex);
		return examesMap;
	}
	
	/**
	 * Builds each exam from its stored bal_xml, then sets code, description and material from
	 * their own columns.
	 */
	private static Set<ExameBalague> loadExamesBalague(Statement st, int codigoLabExterno) throws SQLException {
		Set<ExameBalague> exames = new HashSet<ExameBalague>();
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_codigo, lae_codigo, bal_codexame, bal_descricaoexame, bal_descricaomaterial, bal_xml ");
		sql.append(" from examesbalague ");
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo = ").append(codigoLabExterno);
		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		while (rs.next()) {
			ExameBalague e = new ExameBalague(rs.getString("bal_xml"));
			e.setCodigo(rs.getInt("bal_codexame"));
			e.setDescricao(rs.getString("bal_descricaoexame"));
			e.setMaterial(rs.getString("bal_descricaomaterial"));
			exames.add(e);
		}
		return exames;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Identity check on the source: only the export button is handled here, and every other
		// action goes to the superclass.
		if (e.getSource() == buttonExportarExames)
			exportarPlanilha();
		else 
			super.actionPerformed(e);
	}
		
	/**
	 * Exporta arquivo para planilha do excel, para posterior relacionamento manual
	 */
	private void exportarPlanilha() {
		JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		// Suggests Depara followed by today's date as dd-MM-yyyy and the .xls extension.
		chooser.setSelectedFile(new File("Depara" + Funcoes.formataData("dd-MM-yyyy", new Date()) + ".xls"));
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo [Excel 97/2000/XP] do Lab. S. Balagué (*.xls)", "xls"));
		
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			EscreverArquivoXls xls = new EscreverArquivoXls();
			setTextoInformacoes("Exportando lista de exames relacionados\n");
			
			try {
				int plan = xls.addAba("Plan1");
				Statement st = Conexao.getStatement();
				StringBuilder bui = new StringBuilder();
				
				// The inner join with exames drops relations whose exam has no row there, and
				// exa_descricao supplies the local description.
				bui.append("select a.exa_codigo, a.mco_codigo, b.exa_descricao, a.ele_xmllabexterno from examematcoletalabexterno a");
				bui.append(" join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo");
				bui.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
				bui.append(" and a.lae_codigo = ").append(codigoLabExterno);

				ResultSet rs = Conexao.executeQuery(st, bui);
				int linha = 0;
				
				while(rs.next()) {
					String xml = rs.getString("ele_xmllabexterno");
					// Writes one spreadsheet row per campo element of the relation XML, so a
					// relation without fields writes nothing.
					for (String campo : StringUtil.getValores(xml, "campo")) {
						// Nine cells: lab exam code, local description, field code, field comment
						// and material, then lab code, field code, lab description and the comment
						// again.
						Object[] cel = new Object[] {
								StringUtil.getValor(xml, "codigo"),
								rs.getString("exa_descricao"),
								StringUtil.getValor(campo, "codigo"),
								StringUtil.getValor(campo, "comentario"),
								StringUtil.getValor(xml, "material"),
								StringUtil.getValor(xml, "codigo"),
								StringUtil.getValor(campo, "codigo"),
								StringUtil.getValor(xml, "descricao"),
								StringUtil.getValor(campo, "comentario")};
						
						xls.setLinha(plan, linha++, cel);
					}
				}
				 
				Conexao.fecharStatement(st);
				// The file is produced only after every row has been added to the workbook in
				// memory.
				xls.escreverArquivo(chooser.getSelectedFile().getAbsolutePath());
				anexarTextoInformacoes("Geração da planilha concluída!");
				
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível executar sql  " + e.getMessage(), e.getStackTrace());
			} catch (IOException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível salvar planilha  " + e.getMessage(), e.getStackTrace());
			}
		}
	}
}
