package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {

	private final static long ACESSO_ALTERAR_PARCELAMENTO = Long.parseLong("1200200302");
	private final static long ACESSO_ALTERAR_FORMA_PAGAMENTO = Long.parseLong("1200200303");
	
	private JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKMaterial = ComponenteFactory.novoJButton("OK", this);
	private JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);
	private JButton buttonRateioFrete = ComponenteFactory.novoJButton("\u00f7", this);
	
	private final JMenuItem itemImportarPedidoCompra = ComponenteFactory.novoJMenuItem(menuOpcoes, "Importar pedido de compra", this);
	private final JMenuItem itemVisualizaPesquisaFornecedor = ComponenteFactory.novoJMenuItem(menuOpcoes, "Visualizar histórico de pesquisa", this);
	
	private TTextField textCodigoSerie = new TTextField(2);
	private TTextField textNumero = new TTextField(8, 1);
	private TTextField textDataEmissao = new TTextField(10, 4);
	private TTextField textCodigoCadastro = new TTextField(8, 1);
	private TTextField textDescontoNota = new TTextField(8, 2);
	private TTextField textValorMaterial = new TTextField(10, 2);
	private TTextField textCodigoForma = new TTextField(5, 1);
	private TTextField textParcela = new TTextField(3, 1);
	private TTextField textDataParcela = new TTextField(10, 4);
	private TTextField textValorParcela = new TTextField(10, 2);
	private TTextField textValorDesconto;
	private TTextField textIcms;
	private TTextField textIpi;
	private TTextField textMaterial = new TTextField(18, 3);
	private TTextField textQuantidade;
	private TTextField textUnitario;
	private TTextField textFrete = new TTextField(10, 2);
	
	private JComboBox comboDesconto = new JComboBox(new String[] {"$", "%"});
	private JComboBox comboIpi = new JComboBox(new String[] {"$", "%"});
	private JComboBox comboIcms = new JComboBox(new String[] {"$", "%"});
	
	private JTextArea textObs = new JTextArea(new TTextAreaDocument(1000));
	
	private ModeloGridTable modeloParcela = null;
	
	private JTable tableMateriais = null;
	private JTable tableParcela = null;
	
	/**
	 * These are read once when the class loads. Later changes to the general parameters do not
	 * affect open screens.
	 */
	private static final int CASAS =  ParametrosGerais.getCasasPrecoExame();
	private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
	
	private void okParcela() {
		boolean recalculaValores = false;
		// If any field is not numeric or the date is invalid, nothing changes and the fields keep
		// their text.
		if (Funcoes.isNumeric(textParcela.getText()) &&
			Funcoes.isNumeric(textValorParcela.getText()) &&
			Funcoes.verificaData(textDataParcela.getText())) {
			int parcela = Integer.parseInt(textParcela.getText());
			BigDecimal novoValor = new BigDecimal(textValorParcela.getText());
			novoValor = novoValor.setScale(CASAS, ROUND);
			ReceberPagarBean aux = null;
			ArrayList<ReceberPagarBean> arrayRecPag = new ArrayList<>();
			BigDecimal diferencaValores = null;
			// Pega o array contendo todas as parcelas
			for(int i = 0; i < modeloParcela.getRowCount(); i++){
				// Column 3 of the parcel grid holds the ReceberPagarBean itself. The same objects
				// are edited and then passed back to the grid.
				arrayRecPag.add((ReceberPagarBean) modeloParcela.getValueAt(i, 3));
			}
			Iterator<ReceberPagarBean> it = arrayRecPag.iterator();
			while (it.hasNext()){
				aux = it.next();
				if (aux.getParcela() == parcela){
					// É a parcela que deve ser alterada
					// Faz as contabilizações
					diferencaValores = new BigDecimal(aux.getValorTotal().toString()).subtract(novoValor);
					diferencaValores = diferencaValores.setScale(CASAS, ROUND);
			    	PanelPlanoContaCentroCusto panelPlanoCentro = 
							new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
					panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
					panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
					if (aux.getTipo().equalsIgnoreCase("R")){
						panelPlanoCentro.setTipoDebitoCredito("C");
					} else {
						panelPlanoCentro.setTipoDebitoCredito("D");						
					}
					// The plan value moves by the same difference as the total before the
					// apportionments are regenerated.
					BigDecimal auxValorPlano = new BigDecimal(aux.getValor().toString());
					auxValorPlano = auxValorPlano.subtract(diferencaValores);			
					auxValorPlano = auxValorPlano.setScale(CASAS, ROUND);
					aux.setValor(auxValorPlano.doubleValue());
			    	aux = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, null);
			    	// This is compared before setValorTotal overwrites the old total, so
			    	// redistribution only runs when the value actually changed.
			    	if (aux.getValorTotal().doubleValue() != novoValor.doubleValue()){
			    		recalculaValores = true;
			    	}
					aux.setValorTotal(novoValor.doubleValue());
					aux.setDataVencimento(Funcoes.stringToDate(textDataParcela.getText()));
					break;					
				}
			}
			// Recalcula o valor das demais parcelas
			if (modeloParcela.getRowCount() - 1 > 0  && recalculaValores){
				int parcelaSelecionada = tableParcela.getSelectedRow();
				int opcao = -1;
				// The choice depends on the selected row, not on the typed parcel number. The last
				// row gets a single "Ratear" button, which returns 0 (all others).
				if (parcelaSelecionada < modeloParcela.getRowCount() - 1){
					Object[] mensagens = new String[] { "Todas", "Subsequentes"};
					opcao = JOptionPane.showOptionDialog(this, "Deseja ratear a diferença sobre todas as outras parcelas ou sobre as parcelas subsequentes?", "Ratear diferença", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, mensagens, mensagens[0]);				
				}
				if (parcelaSelecionada == modeloParcela.getRowCount() - 1) {
					Object[] mensagens = new String[] { "Ratear"};
					opcao = JOptionPane.showOptionDialog(this, "Deseja ratear a diferença sobre todas as outras parcelas?", "Ratear diferença", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, mensagens, mensagens[0]);				
				}
				BigDecimal divDiferencaValores = null; 
				// If the dialog is closed, opcao stays -1 and a share is still computed, but the
				// loop below matches neither 0 nor 1, so no other parcel changes.
				if (opcao == 0) {
					if (diferencaValores != null){
						// Each other parcel gets an equal share at two decimals, and the rounding
						// remainder stays in diferencaValores. With HALF_UP, 10.00 over 3 parcels
						// gives 3.33 each with 0.01 left over.
						divDiferencaValores = diferencaValores.divide(new BigDecimal(modeloParcela.getRowCount() - 1), ROUND).setScale(2, ROUND);				
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal(modeloParcela.getRowCount() - 1)));
					}
				} else {
					if (diferencaValores != null){
						parcela = (parcelaSelecionada == modeloParcela.getRowCount() - 1 ? parcelaSelecionada : parcela);					
						// The divisor assumes parcels are numbered 1..n in row order, so it counts
						// the parcels after the edited one. With 4 parcels and parcel 2 edited,
						// the difference is split over 2.
						divDiferencaValores = diferencaValores.divide(new BigDecimal(modeloParcela.getRowCount() - parcela), ROUND).setScale(2, ROUND);
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal(modeloParcela.getRowCount() - parcela)));
					}
				}
				if (divDiferencaValores != null){
					divDiferencaValores = divDiferencaValores.setScale(CASAS, ROUND);				
				}
				it = arrayRecPag.iterator();	
				boolean addDif = true;
				while (it.hasNext()){
					aux = it.next();
					// Ajusta o valor das outras parcelas para fechar o valor correto;
					if ((opcao == 0 && aux.getParcela() != parcela) ||
						 (opcao == 1 && aux.getParcela() > parcela)){						
				    	PanelPlanoContaCentroCusto panelPlanoCentro = 
								new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
						panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
						panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
						String tipoDebitoCredito = aux.getTipo().equalsIgnoreCase("R") ? "C" : "D";
						panelPlanoCentro.setTipoDebitoCredito(tipoDebitoCredito);
						BigDecimal auxValorPlano = new BigDecimal(aux.getValor().toString());
						// Only the first adjusted parcel (addDif still true) also takes the
						// remainder, so the shares plus remainder add back to the full difference:
						// 3.34, 3.33, 3.33.
						auxValorPlano = !addDif ? auxValorPlano.add(divDiferencaValores) : auxValorPlano.add(divDiferencaValores).add(diferencaValores);
						auxValorPlano = auxValorPlano.setScale(CASAS, ROUND);
						BigDecimal auxValorTotal = new BigDecimal(aux.getValorTotal().toString());
						auxValorTotal = !addDif ? auxValorTotal.add(divDiferencaValores) : auxValorTotal.add(divDiferencaValores).add(diferencaValores);
						auxValorTotal = auxValorTotal.setScale(CASAS, ROUND);
						aux.setValor(auxValorPlano.doubleValue());
				    	aux = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, null);
				    	// The adjusted value is set again after gerarApropriacoes, so the bean it
				    	// returns carries the new value.
				    	aux.setValor(auxValorPlano.doubleValue());
						aux.setValorTotal(auxValorTotal.doubleValue());
						if (addDif){
							addDif = false;
						}
					}
				}
			}
			textParcela.clear();
			textDataParcela.clear();
			textValorParcela.clear();
			textParcela.setEnabled(true);
			textValorParcela.setEnabled(true);
			if (!textParcela.isEnabled()) {
				textParcela.setEnabled(true);
			}
			adicionarParcelasGrid(arrayRecPag);
		}
	}

	/**
	 * Fields are editable only in status 2 or 3, and only if no parcel is settled.
	 */
	private void controlaCampos() {
		boolean habilitar = getStatus() == 2 || getStatus() == 3;
		for (int i = 0; i < modeloParcela.getRowCount(); i++){
			ReceberPagarBean recPag = ((ReceberPagarBean) modeloParcela.getValueAt(i, 3));
			// A parcel with situation "Q" locks the whole invoice. Only the first such parcel is
			// reported.
			if (recPag !=  null &&
				recPag.getSituacao() != null &&
				recPag.getSituacao().equalsIgnoreCase("Q")){
				habilitar = false;
				Funcoes.mensagem(this, "Não é possível alterar a nota fiscal, pois a parcela " + recPag.getParcela() + " foi baixada.", JOptionPane.WARNING_MESSAGE);
				break;
			}
		}
		textCodigoSerie.setEnabled(habilitar);
		buttonBuscaSerie.setEnabled(habilitar);
		textNumero.setEnabled(habilitar);
		textDataEmissao.setEnabled(habilitar);
		buttonBuscaDataEmissao.setEnabled(habilitar);
		textCodigoCadastro.setEnabled(habilitar);
		buttonBuscaCadastro.setEnabled(habilitar);
		textDescontoNota.setEnabled(habilitar);
		comboDesconto.setEnabled(habilitar);
		textFrete.setEnabled(habilitar);
		textMaterial.setEnabled(habilitar);
    	buttonBuscaMaterial.setEnabled(habilitar);
		textValorMaterial.setEnabled(habilitar);
		buttonOKMaterial.setEnabled(habilitar);
		tableMateriais.setEnabled(habilitar);
		textMaterial.setEnabled(habilitar);
    	textUnitario.setEnabled(habilitar);
    	textQuantidade.setEnabled(habilitar);
    	textValorDesconto.setEnabled(habilitar);
    	textIpi.setEnabled(habilitar);
    	textIcms.setEnabled(habilitar);
		buttonOKMaterial.setEnabled(habilitar);
		tableMateriais.setEnabled(habilitar);
		buttonRateioFrete.setEnabled(habilitar);
		comboIcms.setEnabled(habilitar);
		comboIpi.setEnabled(habilitar);
		// Payment method and installment fields also require their specific access rights on top
		// of the editing state.
		textCodigoForma.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));
		buttonBuscaForma.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));

		textParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		textDataParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		buttonBuscaDataParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		textValorParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		buttonOKParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		tableParcela.setEnabled(habilitar);

		textObs.setEnabled(habilitar);
		// In status 1 the materials table stays enabled even when the other fields are locked,
		// while importing a purchase order is blocked.
		if (getStatus() == 1){
			itemImportarPedidoCompra.setEnabled(false);
			tableMateriais.setEnabled(true);
		} else {
			itemImportarPedidoCompra.setEnabled(true);
		}
		// The supplier history item is always hidden and disabled, whatever the status.
		itemVisualizaPesquisaFornecedor.setVisible(false);
		itemVisualizaPesquisaFornecedor.setEnabled(false);
	}
}
