package evtevex.laboratorio.financeiro;

import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NotaFiscalSaida extends JPanel  implements ActionListener, FocusListener, ClipboardOwner {

	TTextField textCodigoCadastro = new TTextField(12, 1); //CADASTRO
	TTextField textParcela = new TTextField(3, 1); //PARCELA
	TTextField textDataParcela = new TTextField(10,4); //DATA DE VENCIMENTO DA PARCELA
	TTextField textValorParcela = new TTextField(10, 2); //VALOR DA PARCELA
	private static TTextField textFilial = new TTextField(8, 1); //FILIAL 
		
	ModeloGridTable modeloParcela = new ModeloGridTable(new String[] {"Parc.", "Vencimento", "Bruto", "Líquido" }); //PARCELAS DOS RECEBER PAGAR


	private void okParcela() {
		boolean recalculaValores = false;
		// If any field fails validation the method does nothing and the entered values stay in the
		// fields.
		if(Funcoes.isNumeric(textParcela.getText()) && Funcoes.isNumeric(textValorParcela.getText()) && Funcoes.verificaData(textDataParcela.getText())) {
			int parcela = Integer.parseInt(textParcela.getText());
			BigDecimal novoValor = new BigDecimal(textValorParcela.getText());
			novoValor = novoValor.setScale(2, RoundingMode.HALF_UP);
			ReceberPagarBean aux = null;
			ArrayList<ReceberPagarBean> arrayRecPag = new ArrayList<ReceberPagarBean>();
			BigDecimal diferencaValores = null;
			for(int i=0; i<modeloParcela.getRowCount(); i++) {
				// Column 4 holds the bean behind each row; the list keeps grid order, so the grid
				// can be rebuilt from it at the end.
				arrayRecPag.add(((ReceberPagarBean)modeloParcela.getValueAt(i, 4)));
			}
			for(Iterator<ReceberPagarBean> it = arrayRecPag.iterator(); it.hasNext(); ) {
				aux = it.next();
				if(aux.getParcela().intValue() != parcela) {
					continue;
				} else {
					// A positive difference means the installment went down; the same amount is
					// taken off its own valor and later spread over the others.
					diferencaValores = BigDecimal.valueOf(aux.getValorTotal().doubleValue()).subtract(novoValor);
					diferencaValores = diferencaValores.setScale(2, RoundingMode.HALF_UP);
					PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
					panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
					panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
					// An "R" entry is apportioned as credit, any other type as debit.
					if(aux.getTipo().equalsIgnoreCase("R"))
						panelPlanoCentro.setTipoDebitoCredito("C");
					else
						panelPlanoCentro.setTipoDebitoCredito("D");
					BigDecimal auxValorPlano = BigDecimal.valueOf(aux.getValor().doubleValue());
					auxValorPlano = auxValorPlano.subtract(diferencaValores);
					auxValorPlano = auxValorPlano.setScale(2, RoundingMode.HALF_UP);
					aux.setValor(auxValorPlano.doubleValue());
					ConvenioVO convenio = null;
					String tipo = getTipoCadastroSelecionado();
					if(tipo.equalsIgnoreCase("O")) {
						try {
							// If the lookup fails the message is shown and apportionment goes on
							// with a null convenio.
							convenio = (ConvenioVO)new ConvenioService().getVO(textFilial.getText(), textCodigoCadastro.getText());
						} catch (Exception e) {
							ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados do convênio.\n" + e.getMessage(), e.getStackTrace());
						}
					}
					aux = (ReceberPagarBean)FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, convenio);
					// If the new value equals the old total, nothing is redistributed.
					if(aux.getValorTotal().doubleValue() != novoValor.doubleValue()) recalculaValores = true;
					aux.setValorTotal(novoValor.doubleValue());
					aux.setDataVencimento(Funcoes.stringToDate(textDataParcela.getText()));
					break;
				}
			}
			// Redistribution needs at least one other installment. Closing the dialog gives -1,
			// and then the loop below matches no installment.
			if(modeloParcela.getRowCount() - 1 > 0 && recalculaValores == true) {
				String mensagens[] =  {"Todas", "Subsequentes"};
				int opcao = JOptionPane.showOptionDialog(this, "Deseja ratear a diferença sobre todas as outras parcelas ou sobre as parcelas subsequentes?", "Ratear diferença", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, mensagens, mensagens[0]);
				BigDecimal divDiferencaValores = null;
				if(opcao == 0) {
					if(diferencaValores != null) { 
						// The quotient keeps the difference's scale of 2. For example, 10.00 over
						// 3 installments gives 3.33 each, leaving 10.00 - 9.99 = 0.01.
						divDiferencaValores = diferencaValores.divide(new BigDecimal((modeloParcela.getRowCount() - 1)), RoundingMode.HALF_UP);
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal((modeloParcela.getRowCount() - 1))));
					}
				} else {
					//sem parcelas subsequentes nao ha o que ratear
					if(diferencaValores != null && modeloParcela.getRowCount() - parcela > 0) {
						// The count of later installments is rowCount - parcela, so installments
						// must be numbered 1..n in grid order.
						divDiferencaValores = diferencaValores.divide(new BigDecimal((modeloParcela.getRowCount() - parcela)), RoundingMode.HALF_UP);
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal((modeloParcela.getRowCount() - parcela))));
					}
				}
				if(divDiferencaValores != null ) divDiferencaValores = divDiferencaValores.setScale(2, RoundingMode.HALF_UP);
				if(diferencaValores != null ) diferencaValores = diferencaValores.setScale(2, RoundingMode.HALF_UP);
				//a sobra do arredondamento vai para a primeira parcela rateada
				boolean addDif = true;
				// Only the first installment that matches receives the rounding remainder, so the
				// shares add up to the full difference (3.34 + 3.33 + 3.33).
				for(Iterator<ReceberPagarBean> it = arrayRecPag.iterator(); it.hasNext(); ) {
					aux = it.next();
					if((opcao == 0 && aux.getParcela().intValue() != parcela) || (opcao == 1 && aux.getParcela().intValue() > parcela)) {
						PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
						panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
						panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
						if(aux.getTipo().equalsIgnoreCase("R"))
							panelPlanoCentro.setTipoDebitoCredito("C");
						else
							panelPlanoCentro.setTipoDebitoCredito("D");
						BigDecimal auxValorPlano = BigDecimal.valueOf(aux.getValor().doubleValue());
						if(!addDif)
							auxValorPlano = auxValorPlano.add(divDiferencaValores);
						else
							auxValorPlano = auxValorPlano.add(divDiferencaValores).add(diferencaValores);
						auxValorPlano = auxValorPlano.setScale(2, RoundingMode.HALF_UP);
						BigDecimal auxValorTotal = BigDecimal.valueOf(aux.getValorTotal().doubleValue());
						if(!addDif)
							auxValorTotal = auxValorTotal.add(divDiferencaValores);
						else
							auxValorTotal = auxValorTotal.add(divDiferencaValores).add(diferencaValores);
						auxValorTotal = auxValorTotal.setScale(2, RoundingMode.HALF_UP);
						aux.setValor(auxValorPlano.doubleValue());
						ConvenioVO convenio = null;
						String tipo = getTipoCadastroSelecionado();
						if(tipo.equalsIgnoreCase("O")) {
							try {
								convenio = (ConvenioVO)new ConvenioService().getVO(textFilial.getText(), textCodigoCadastro.getText());
							} catch (Exception e) {
								ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados do convênio.\n" + e.getMessage(), e.getStackTrace());
							}
						}
						aux = (ReceberPagarBean)FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, convenio);
						// Value and total are set again after generating the apportionments, so
						// the bean keeps the amounts computed here.
						aux.setValor(auxValorPlano.doubleValue());
						aux.setValorTotal(auxValorTotal.doubleValue());
						if(addDif) addDif = false;
					}
				}
			}
			//limpa campos da parcela
			textParcela.clear();
			textDataParcela.clear();
			textValorParcela.clear();
			textParcela.setEnabled(true);
			textValorParcela.setEnabled(true);
			
			if(!textParcela.isEnabled()) textParcela.setEnabled(true);
			
			//atualiza grid parcelas c/ receber pagar alterado
			adicionarParcelasGrid(arrayRecPag);
			return;
		}
	}
	
}
