package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.sql.SQLException;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {

	private ReceberPagarBean beanDelete = null;

	class DialogVencimentos extends AbstractDialogoOKCancelar {

		private ModeloGridTable modelo = new ModeloGridTable(new String[]{ "Número", "Vencimento", "Competência", "Valor" });
		private JTable grid = new JTable(modelo);

		private TTextField textNumParcela = new TTextField(3,1);
		private TTextField textVctoParcela = new TTextField(10,4);
		private TTextField textCompParcela = new TTextField(10,4);
		private TTextField textValorParcela = new TTextField(10,2);

		private int numeroInicial;
		
		private void removeParcela() {
			if (grid.getSelectedRow() >= 0) {

				// The grid may be sorted, so the view row is mapped to the model row before
				// removing.
				int linha = grid.getRowSorter().convertRowIndexToModel(grid.getSelectedRow());
				modelo.removeLine(linha);

			}
		}

		private boolean existsParcela(int numeroParcela) {

			// The starting number counts as taken even when it is not in the grid.
			if (numeroParcela == numeroInicial) {

				return true;

			}
			for (int i=0; i<modelo.getRowCount(); i++) {

				if (modelo.getValueAt(i, modelo.findColumn("Número")).toString().equals(String.valueOf(numeroParcela))) {
					return true;
				}
			}
			return false;
		}

		private void addParcela(int numeroParcela, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {
			// numero, vencimento, competencia, valor
			Object[] linha = new Object[4];


			if (! existsParcela(numeroParcela)) {

				linha[0] = numeroParcela;
				// Adding zero days parses and reformats the typed date.
				linha[1] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataVcto), 0));
				linha[2] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataComp), 0));
				linha[3] = Funcoes.formataDecimal(valorTitulo.doubleValue());


				modelo.addLine(linha);

			}
			else {

				// A duplicate number is not added; the inputs are cleared instead.
				textNumParcela.setText("");
				textCompParcela.setText("");
				textVctoParcela.setText("");
				textValorParcela.setText("");

			}
		}

		/**
		 * Like addParcelasAutomaticas, but spaced by whole months: a due date of 10/01/yyyy gives
		 * 10/02, 10/03 and so on.
		 */
		private void addParcelasAutomaticasDiasFixos(int qtdeParcelas, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {

			if ((qtdeParcelas > 0) && (!stringDataVcto.equals(""))) {

				// An empty competência follows the due date.
				if (stringDataComp.equals("")) {
					stringDataComp = stringDataVcto;
				}

				// Each installment carries the full valorTitulo; it is not divided by
				// qtdeParcelas.
				BigDecimal auxValor = valorTitulo;

				modelo.clear();

				for (int i=0; i<qtdeParcelas; i++) {

					// Stops at the first number already taken, keeping the installments added so
					// far; existsParcela checks the field numeroInicial, not this parameter.
					if (existsParcela(numeroInicial + i + 1)) {
						return;
					}

					Object[] linha = new Object[modelo.getColumnCount()];

					linha[0] = (numeroInicial + i + 1);
					linha[1] = Funcoes.formataData(Funcoes.somaMeses(Funcoes.getData("dd/MM/yyyy", stringDataVcto), (i + 1)));
					linha[2] = Funcoes.formataData(Funcoes.somaMeses(Funcoes.getData("dd/MM/yyyy", stringDataComp), (i + 1)));
					linha[3] = Funcoes.formataDecimal(auxValor.doubleValue());

					modelo.addLine(linha);
				}
			}
		}

		/**
		 * Clears the grid and adds qtdeParcelas installments numbered from numeroInicial + 1,
		 * spaced intervaloDias apart; e.g. numeroInicial 2, qtde 3, interval 30 gives 3, 4, 5 due
		 * at +30, +60, +90 days.
		 */
		private void addParcelasAutomaticas(int qtdeParcelas, int intervaloDias, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {

			if ((qtdeParcelas > 0) && (!stringDataVcto.equals(""))) {

				if (stringDataComp.equals("")) {
					stringDataComp = stringDataVcto;
				}

				BigDecimal auxValor = valorTitulo;

				modelo.clear();

				for (int i=0; i<qtdeParcelas; i++) {

					if (existsParcela(numeroInicial + i + 1)) {
						return;
					}

					Object[] linha = new Object[modelo.getColumnCount()];

					linha[0] = (numeroInicial + i + 1);
					linha[1] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataVcto),intervaloDias * (i + 1)));
					linha[2] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataComp),intervaloDias * (i + 1)));
					linha[3] = Funcoes.formataDecimal(auxValor.doubleValue());

					modelo.addLine(linha);
				}
			}
		}
	}

	/** Deleta o bean **/
	@Override
	public void excluir() {

		// identifica o titulo a ser deletado
		this.beanDelete = (ReceberPagarBean) pesquisarTitulosAbertos();


		if (this.beanDelete != null) {

			// Only open ("A") or "P" titles, or titles with a nota fiscal, get past this check.
			if ((!beanDelete.getSituacao().equalsIgnoreCase("A")) && (!beanDelete.getSituacao().equalsIgnoreCase("P")) && (beanDelete.getNotaFiscal() == null)) {

				Funcoes.mensagem (this,
						"O título não pode ser excluído," +
						" pois sua situação é: " +
						Tipos.tipoSituacaoReceberPagar(beanDelete.getSituacao()) + ".",
						2);

				return;
			}
			else if ((beanDelete.getSituacao().equalsIgnoreCase("P")) && (beanDelete.getOrigem() != null && beanDelete.getOrigem().equalsIgnoreCase("N"))) {

				// A "P" title from origin "N" is a nota fiscal preview and cannot be removed here.
				Funcoes.mensagem (Laboratorio.getInstancia(),
						"O Receber/Pagar não pode ser excluído, pois é a prévia da Nota Fiscal: " +
						beanDelete.getNotaFiscal().getNumero() + ", série: " + beanDelete.getSerie().getCodigo() + ".",
						2);

				return;

			}
			else if (beanDelete.getNotaFiscal() != null || (beanDelete.getOrigem() != null && beanDelete.getOrigem().equalsIgnoreCase("N"))) {

				Funcoes.mensagem (Laboratorio.getInstancia(),
						"O Receber/Pagar não pode ser excluído, pois sua origem é a Nota Fiscal: " +
						beanDelete.getNotaFiscal().getNumero() + ", série: " + beanDelete.getSerie().getCodigo() + ".",
						2);

				return;

			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {

					preencherCampos(beanDelete);

					if (Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja excluir o registro selecionado?", 4) == 0) {
						try {

							// Deletion is logical: the title is saved with situation "X", copied
							// to the branch filials, then committed.
							beanDelete.setSituacao("X");

							service.gravaAutoCopiaSemCommit(beanDelete, 1, Variaveis.filialPadrao, getCopiaFiliais());
							Conexao.arquivaSQL();

						} catch (Exception e) {
							// The rollback's own failure is ignored so the original error is still
							// shown.
							try {
								Conexao.anulaSQL();
							} catch (SQLException e1) {}
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ReceberPagarBean:2329");
						}
					}
					// Fields and the pending bean are reset whether or not the user confirmed.
					limparCampos();
					beanDelete = null;
				}
			});
		}
	}

	/** Retorna o número Código utilizado no cadastro. **/
	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	private String retornoParaPesquisa = "";

	/** Retorna o nome do campo usado no retorno da pesquisa. **/
	@Override
	public String getCampoRetornoParaPesquisa() {
		return "rpg_codigo";
	}

	/**
	 * Oculta o componente de mensagem e fecha a janela.
	 */
	@Override
	public void fechar () {

		Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
		super.fechar();
	}

}
