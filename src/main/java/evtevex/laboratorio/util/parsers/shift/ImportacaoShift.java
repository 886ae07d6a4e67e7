/*
 * Imports a Shift lab exam catalogue from a user-chosen XLSX file into the external-lab exam
 * tables and refreshes the mapping between lab exams and local exams and materials.
 * importarArquivo drives the whole flow: pick a file, parse it, drop incomplete rows, log which
 * stored exams were removed or changed, replace the stored exams, then rebuild the mappings. Every
 * step appends to the shared buffer bui, which is shown to the user after each step. All writes go
 * through one Statement and are committed together at the end, or rolled back on the first
 * exception that reaches importarArquivo.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

public class ImportacaoShift extends AbstractImportadorLabExterno {
	private static final String TITULO = "Importação de exames";
	private static final String DESCRICAO = "Importação de exames do Lab. Shift a partir de arquivo XLSX";
	private static final long ACESSO = 904000101L;

	/**
	 * Message log for one import run, reset at the start of each run and written to by the
	 * validation and logging helpers.
	 */
	StringBuilder bui = new StringBuilder();

	public ImportacaoShift(int codigoLabExterno) {
		super(TITULO, DESCRICAO, codigoLabExterno, Protocolo.Shift);
		getButtonImportar().setText("Importar Exames");
	}

	/**
	 * Returns true only after a full commit. A cancelled dialog, wrong extension, unrecognised
	 * layout or no complete rows returns false before anything is written.
	 */
	@Override
	protected boolean importarArquivo() {
		Statement st = Conexao.getStatement();

		boolean retorno;
		bui = new StringBuilder();
		try {

			// Passo 1 - selecionar o arquivo
			File arquivoSelecionado = selecionarArquivo();

			if (arquivoSelecionado == null) {
				return false;
			} else if (!arquivoSelecionado.getName().toUpperCase().endsWith(".XLSX")) {
				setTextoInformacoes("Formato do arquivo incompatível com a Integração do Lab. Shift.");
				return false;
			}

			// Passo 2 - Carregar os dados do arquivo e validar se possuem os dados completos
			progress.setVisible(true);
			bui.append("Importando exames...\n");
			setTextoInformacoes(bui.toString());

			List<ExameShift> examesShift = ParserImportacaoShift.carregarExamesShift(arquivoSelecionado,
					codigoLabExterno);

			// The parser signals a file that is not in Shift layout with a list holding a single
			// null, so this check must run before any element is used.
			if (examesShift.size() == 1 && examesShift.get(0) == null) {
				bui.append("\nArquivo fora do padrão Shift!");
				setTextoInformacoes(bui.toString());
				progress.setVisible(false);
				return false;
			}

			List<ExameShift> examesShiftParaImportar = validarExamesSemInformacao(examesShift);
			// Stored exams are read before the delete below, so they still hold the previous
			// catalogue to compare against.
			List<ExameShift> examesShiftBanco = ParserImportacaoShift.pesquisarExamesNoBancoDeDados(codigoLabExterno);

			if (listaVazia(examesShiftParaImportar)) {
				bui.append("\nO arquivo não contêm os dados necessários, verifique se o arquivo não está vazio!");
				setTextoInformacoes(bui.toString());
				progress.setVisible(false);
				return false;
			}

			bui.append("\nImportação concluída");
			setTextoInformacoes(bui.toString());

			// Estabelece a diferença entre as listas examesShiftBanco e
			// examesShiftParaImportar
			if (null != examesShiftBanco && !examesShiftBanco.isEmpty()) {
				validarExamesExcluidos(examesShiftParaImportar, examesShiftBanco);
				validarExamesAtualizados(examesShiftParaImportar, examesShiftBanco);
			}

			// Passo 3 - Salvar os dados no Evtevex
			progressSetMaximum(examesShiftParaImportar);
			// The whole stored catalogue for this lab is deleted and then rebuilt from the file,
			// so exams missing from the file are gone after the commit.
			IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 16);
			for (ExameShift es : examesShiftParaImportar) {
				progressSetValue(progress);
				IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 16, es.getCodigo(),
						StringUtil.textoDB(es.getDescricao()), StringUtil.textoDB(es.getMaterial()),
						es.construirXml(true));
			}

			// Atualiza o código de-para
			atualizaDePara(st, codigoLabExterno, examesShiftParaImportar, progress);

			// Commit point for the delete, the inserts and the mapping changes. atualizaDePara
			// catches its own errors, so a failed mapping does not stop this commit.
			Conexao.arquivaSQL();
			retorno = true;
			progress.setVisible(false);
		} catch (Exception e) {
			try {
				// A rollback failure is swallowed so the original error is still reported.
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				// ignora exceção
			}
			retorno = false;
			ErrorLogger.mostraMensagem(this,
					String.format("Não foi possivel importar arquivo - Lab. %s %s ", protocolo.name(), e.getMessage()),
					e.getStackTrace());
			progress.setVisible(false);
		}
		return retorno;
	}

	private File selecionarArquivo() {
		final JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		// Removing the accept-all filter leaves only the XLSX filter in the dialog.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory
				.novoFileFilter("Arquivo XLSX do Lab. ".concat(protocolo.name()).concat(" (*.xlsx)"), "xlsx"));
		File arquivoSelecionado = null;
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			arquivoSelecionado = chooser.getSelectedFile();
		}
		return arquivoSelecionado;
	}

	private void validarExamesAtualizados(List<ExameShift> examesShiftParaImportar,
			List<ExameShift> examesShiftBanco) {

		// Matching uses ExameShift.equals, so both new codes and stored exams whose compared
		// fields differ count as updated.
		List<ExameShift> atualizados = examesShiftParaImportar.stream().filter(ei -> !examesShiftBanco.contains(ei))
				.collect(Collectors.toList());

		montaLogExamesAtualizadosExcluidos(atualizados, true);
	}

	private void validarExamesExcluidos(List<ExameShift> examesShiftParaImportar, List<ExameShift> examesShiftBanco) {

		// Unlike the updated check, exclusion compares only codes: a stored exam is excluded when
		// its code no longer appears in the file.
		List<String> examesImportar = examesShiftParaImportar.stream().map(eb -> eb.getCodigo())
				.collect(Collectors.toList());

		List<ExameShift> excluidos = examesShiftBanco.stream().filter(eb -> !examesImportar.contains(eb.getCodigo()))
				.collect(Collectors.toList());

		montaLogExamesAtualizadosExcluidos(excluidos, false);

	}

	/**
	 * Appends a two-column table of description and material to the log. Nothing is written for an
	 * empty or null list. The 50-character column width matches the 50 dashes in each border
	 * segment.
	 */
	private void montaLogExamesAtualizadosExcluidos(List<ExameShift> exames, boolean atualizados) {

		String atualizadosExcluidos = atualizados ? "atualizados" : "excluidos";
		
		if (!listaVazia(exames)) {

			bui.append("\n\nOs seguintes exames abaixo foram " + atualizadosExcluidos + ": \n\n");

			bui.append(
					"\t+--------------------------------------------------+--------------------------------------------------+");
			bui.append(
					"\n\t|                     EXAME                        |                      MATERIAL                    |");
			bui.append(
					"\n\t+--------------------------------------------------+--------------------------------------------------+");

			exames.stream().forEach(e -> bui.append("\n\t|").append(StringUtil.formatarColuna(e.getDescricao(), 50, 'c'))
					.append("|").append(StringUtil.formatarColuna(e.getMaterial(), 50, 'c')).append("|"));
			bui.append(
					"\n\t+--------------------------------------------------+--------------------------------------------------+");

			setTextoInformacoes(bui.toString());
		}
	}

	private boolean listaVazia(List<ExameShift> examesShift) {
		return examesShift == null || examesShift.isEmpty();
	}

	private List<ExameShift> validarExamesSemInformacao(List<ExameShift> examesShiftParaImportar) {
		List<ExameShift> examesParaImportar = new ArrayList<>();
		// The maximum is twice the count because the insert loop and the mapping loop each advance
		// the bar once per exam.
		progressSetMaximum(examesShiftParaImportar);
		for (ExameShift exameShift : examesShiftParaImportar) {
			progressSetValue(progress);
			// Incomplete exams are reported by code and skipped rather than failing the whole
			// import.
			if (informacaoVazia(exameShift)) {
				bui.append("\nO exame " + exameShift.getCodigo()
						+ " não possui todas as informações para a importação no Evtevex.");
				setTextoInformacoes(bui.toString());
			} else {
				examesParaImportar.add(exameShift);
			}
		}
		bui.append(listaVazia(examesShiftParaImportar) ? "\n" : "");
		return examesParaImportar;
	}

	private static boolean informacaoVazia(ExameShift exameShift) {
		// An exam is incomplete when code, description or material is empty, or when it has no
		// version.
		return (Funcoes.textoVazio(exameShift.getCodigo()) || Funcoes.textoVazio(exameShift.getDescricao())
				|| Funcoes.textoVazio(exameShift.getMaterial()) || exameShift.getVersao() == null);
	}

	private void atualizaDePara(Statement st, int codLabExterno, List<ExameShift> examesShiftParaImportar,
			JProgressBar progress) {

		// Current mappings for this lab. Each one carries the lab code, the local exam and
		// material, and its stored XML.
		List<ExameShift> relacionamentoExameAntigo = ParserImportacaoShift.getExamesRelacionados(codLabExterno);
		List<ExameShift> listaDePara = new ArrayList<>();
		try {

			for (ExameShift exameNovo : examesShiftParaImportar) {
				progressSetValue(progress);
				for (ExameShift exameAntigo : relacionamentoExameAntigo) {

					// A new exam inherits the XML of the old mapping with the same code. If
					// several old mappings share a code, the exam is added once per match and
					// keeps the XML of the last match.
					if (exameNovo.getCodigo().equals(exameAntigo.getCodigo())) {
						exameNovo.setXml(exameAntigo.getXml());
						listaDePara.add(exameNovo);
					}
				}
			}
			// Mappings for codes that are no longer in the file are cleared before the kept ones
			// are saved again.
			apagaRelacionamentoDePara(st, examesShiftParaImportar, relacionamentoExameAntigo);
			for (ExameShift exa : listaDePara) {

				// findAny returns any mapping with that code. With duplicate codes, the local exam
				// and material it uses may come from a different match than the copied XML.
				Optional<ExameShift> exaAntigoOpt = relacionamentoExameAntigo.stream()
						.filter(ex -> ex.getCodigo().equals(exa.getCodigo())).findAny();
				if (exaAntigoOpt.isPresent()) {
					// A non-numeric getMaterialEvtevex makes parseInt throw and stops the remaining
					// pairs. Single quotes are stripped from the XML before saving.
					IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,
							exaAntigoOpt.get().getExameEvtevex(), Integer.parseInt(exaAntigoOpt.get().getMaterialEvtevex()),
							exa.getXml().replace("'", ""));
				}

			}

		} catch (Exception e) {
			// Errors are shown to the user and not rethrown, so importarArquivo goes on and
			// commits.
			ErrorLogger.mostraMensagem(this, "Não foi possivel importar arquivo - Lab. " + protocolo.name(),
					e.getStackTrace(), ImportacaoShift.class.getSimpleName());
		}
	}

	private void apagaRelacionamentoDePara(Statement st, List<ExameShift> examesShiftParaImportar,
			List<ExameShift> relacionamentoExameAntigo) {
		List<String> codigo = examesShiftParaImportar.stream().map(ExameShift::getCodigo).collect(Collectors.toList());

		// Saving with a null XML clears the mapping of each old exam missing from the file. A
		// failure on one exam is reported and the others are still processed.
		relacionamentoExameAntigo.stream().filter(exame -> !codigo.contains(exame.getCodigo())).forEach(exame -> {
			try {

				IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,
						exame.getExameEvtevex(), Integer.parseInt(exame.getMaterialEvtevex()), null);

			} catch (NumberFormatException | SQLException | SalvaDadosException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possivel importar arquivo - Lab. " + protocolo.name(),
						e.getStackTrace(), ImportacaoShift.class.getSimpleName());
			}
		});
	}

	private void progressSetMaximum(List<ExameShift> listaExames) {
		if (progress != null) {
			progress.setMaximum(listaExames.size() * 2);
		}
	}

	/**
	 * Advances the bar by one step from its current value. It is not reset between loops, so the
	 * value carries over from earlier steps.
	 */
	private void progressSetValue(JProgressBar progress) {
		if (progress != null) {
			progress.setValue(progress.getValue() + 1);
		}
	}

	/**
	 * Access code that the permission checks use for this import screen.
	 */
	public static long getModuloAcesso() {
		return ACESSO;
	}
}
