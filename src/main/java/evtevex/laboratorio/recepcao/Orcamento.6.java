package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.SolicitarAcrescimoDesconto;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class Orcamento extends FrmPadrao implements ActionListener{


	private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
	private int CASAS = ParametrosGerais.getCasasPrecoExame();

	private boolean pesquisandoOrcamento = false;

	/**
	 * Insurer columns start at this index: 6 when methodology pricing is on, else 5. It is static,
	 * so it is read once when the class loads and later parameter changes do not move the columns.
	 */
	public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
	/**
	 * With methodology pricing on, this is the last fixed column, just before the first insurer
	 * column.
	 */
	private int COLUNA_METODOLOGIA = 5;
	private TTextField textCodigoExame = new TTextField(5);

	private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ? new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material", "Metodologia"})
													:  new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material"});
	private JTable tabela = new JTable(modelo);

	private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelDataHora = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelUsuario = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	private TTextField textCodigoPaciente = new TTextField(10, 1);
	private JLabel labelNomePaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	private TTextField textSolicitante = new TTextField(100);
	private TTextField textProprietario = new TTextField(100);
	private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private TTextField textEmail = new TTextField(100);
	private TTextField textContato = new TTextField(80);
	private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
	private TTextField textCodigoMedico = new TTextField(10, 1);
	private JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
	private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private TTextField textValidade = new TTextField(20, 4);
	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));

	private TTextField textAcrescimo = new TTextField(8, 2, 2);
	private JComboBox comboAcrescimo = new JComboBox(new String[]{"%", "$"});

	private TTextField textDesconto = new TTextField(8, 2, 2);
	private JComboBox comboDesconto = new JComboBox(new String[]{"%", "$"});

	private TTextField textFormaPagamento = new TTextField(5, 1);
	private JLabel labelDescFormaPagamento = new JLabel("");

	private boolean isUtilizado = false;

	private OrcamentoBean orcamentoSalvo = null;
	private ArrayList<OrcamentoTaxaBean> taxas = new ArrayList();
	private OrcamentoBean orcamentoOriginal = null;
	private DadosConvenios[] colunasConvenios = null;

	private UsuarioVO usuarioAprovacaoAux = null;
	private Date dataAprovacaoAux = null;
	private boolean orcamentoAprovadoAux = false;

	private boolean possuiRequisicao = false;

	/**
	 * Retorna lista de exames a partir do agrupamento de exame.
	 * Caso um exame não tenha na lista de agrupamentos, é retornado nulo.
	 */
	private ArrayList<DadosExameNormalProposta> getListaExamesAgrupamentoExame(ArrayList<AgrupamentoExames> agrupamentos, String codigoAgrupamento){

		// A null list or an empty code gives null at once. Otherwise the first grouping whose code
		// matches exactly is returned.
		if (agrupamentos == null || Funcoes.textoVazio(codigoAgrupamento)) return null;

		for (AgrupamentoExames agrupamento : agrupamentos){
			if (agrupamento.agrupamento.equals(codigoAgrupamento)){
				return agrupamento.listaExames;
			}
		}

		return null;

	}

	private void visualizarAprovadoPor(OrcamentoBean orcamentoSalvo){

		DialogAprovadoPor aprovadoPor = new DialogAprovadoPor((Window) getTopLevelAncestor());
		aprovadoPor.setTextFieldAprovadoPor(orcamentoSalvo.getAprovadorPor(), false);

		aprovadoPor.setVisible(true);

	}

	private void aprovarOrcamento(){

		// Confirmation is asked only when the quote is not yet linked to a requisition; resp 0 is
		// the accepting answer. A linked quote is approved without asking.
		if (!validaCampos(true)){
			return;
		}

		int resp = -1;

		if (!possuiRequisicao)
			resp = Funcoes.mensagem(this, "Deseja aprovar o orçamento?\nApós a aprovação o orçamento não poderá ser modificado.", 4, false);


		if (possuiRequisicao || resp == 0){
			try {
				FilialVO filial = new FilialVO();
				// A non-numeric filialPadrao throws here and ends in the failure message below.
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

				UsuarioService usuarioService = new UsuarioService();
				UsuarioVO usuario = (UsuarioVO) usuarioService.getVO(filial.getCodigo().toString(),
						Variaveis.login);

				// The approver and date are set before salvar, so they are in place while it runs.
				// The approved flag and field lock follow only a successful save.
				usuarioAprovacaoAux = usuario;
				dataAprovacaoAux = new Date();

				if (salvar(true, true, false, true, false)){
					orcamentoAprovadoAux = true;
					controlaCampos(false);
				}

			} catch (Exception e){
				// A failure while undoing the SQL is swallowed, so the message shows the original
				// error.
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {
				}
				ErrorLogger.mostraMensagem(this, "Não foi possível aprovar o orçamento.\n"+e.getMessage(), e.getStackTrace());
			}
		}

	}

	/**
	 * Zeroes only the requested side in every insurer column of the selected row, including cells
	 * marked naoPermitido. Nothing happens when no row is selected.
	 */
	private void removerAcrescimoDescontoExame(boolean desconto){
		if (tabela.getSelectedRow() > -1){
			int linha = tabela.getSelectedRow();
			for (int i = 0; i < colunasConvenios.length; i++) {
				int coluna = QTDE_COLUNAS_FIXAS+i;
				if (modelo.getValueAt(linha, coluna) instanceof ObjetoTotalExame){
					ObjetoTotalExame ob = (ObjetoTotalExame)modelo.getValueAt(linha, coluna);

					if (desconto){
						ob.setValorDesconto(new BigDecimal(0));
					} else {
						ob.setValorAcrescimo(new BigDecimal(0));
					}
				}
			}
			calcularTotal();
			tabela.repaint();
			tabela.revalidate();
		}
	}

	/**
	 * Applies a discount or surcharge to the selected row in every insurer column not marked
	 * naoPermitido. Setting one side zeroes the other, so a cell never carries both.
	 */
	private void aplicarAcrescimoDescontoExame(boolean desconto){

		if (tabela.getSelectedRow() > -1){
			int linha = tabela.getSelectedRow();

			SolicitarAcrescimoDesconto acreDesc = SolicitarAcrescimoDesconto.novaInstancia(getTopLevelAncestor(), desconto ? "Desconto" : "Acréscimo");
			if(acreDesc != null){
				acreDesc.setVisible(true);
				if (acreDesc.isOK()){
					// Zero, negative or non-numeric input is ignored without a message, but the
					// totals below are still recomputed.
					if (Funcoes.isNumeric(acreDesc.getAcrescimoDesconto()) && (new BigDecimal(acreDesc.getAcrescimoDesconto())).compareTo(BigDecimal.ZERO) > 0){
						for (int i = 0; i < colunasConvenios.length; i++) {
							int coluna = QTDE_COLUNAS_FIXAS+i;
							if (modelo.getValueAt(linha, coluna) instanceof ObjetoTotalExame && (!((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).getNaoPermitido())){

								BigDecimal valor = ((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).getValorTotal();
								String tmp = acreDesc.getAcrescimoDesconto();

								// Converte o percentual informado em valor sobre o total do exame
								if (acreDesc.isPercentual()){
									tmp = Funcoes.formataDecimal(
											valor.multiply(new BigDecimal(tmp).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()))
											.divide(new BigDecimal(100).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame())).doubleValue());
								}

								// The check runs after the percentage is converted, so a
								// percentage above 100 is rejected too. The message appears once
								// per offending column, and that cell is left unchanged.
								if (desconto && (valor.compareTo(new BigDecimal(tmp)) < 0)){
									Funcoes.mensagem(this, "O valor de desconto não pode ultrapassar o valor dos exames.", 2);
								} else if (desconto){
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorDesconto(new BigDecimal(Funcoes.limpaDecimal(tmp)));
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorAcrescimo(new BigDecimal(0));
								} else {
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorAcrescimo(new BigDecimal(Funcoes.limpaDecimal(tmp)));
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorDesconto(new BigDecimal(0));
								}
							}
						}
					} 

				}
			}

			calcularTotal();
			tabela.repaint();
			tabela.revalidate();

		}

	}




	private void editar(){
		try {

			pesquisandoOrcamento = true;
			Hashtable hash = Pesquisas.orcamento(Laboratorio.getInstancia(), false);
			// A null result means the search was closed without a choice, and the form is left as
			// it is.
			if (hash != null){

				OrcamentoBean orcamentoBean = (OrcamentoBean)new OrcamentoService().getBeanManual(Variaveis.filialPadrao, hash.get("orc_codigo").toString());

				editar(orcamentoBean);
			}
		} catch (Exception e){
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally{
			pesquisandoOrcamento = false;
		}
	}

	protected void editar(OrcamentoBean orcamentoBean)  {
		// The flag stays true while the form is being filled and is always cleared in finally.
		// When called from editar(), it is already false again by the time the outer finally runs.
		pesquisandoOrcamento = true;
		try {
			// A null bean shows "not found" and resets the status instead of filling the form.
			if (orcamentoBean != null) {
				orcamentoSalvo = orcamentoBean;

				usuarioAprovacaoAux = orcamentoBean.getUsuarioAprovacao();
				dataAprovacaoAux = orcamentoBean.getDataHoraAprovacao();
				// Either an approving user or an approval date is enough to treat the quote as
				// approved.
				orcamentoAprovadoAux = (orcamentoBean.getUsuarioAprovacao() != null || orcamentoBean.getDataHoraAprovacao() != null);

				labelCodigo.setText(orcamentoBean.getCodigo().toString());
				labelDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", orcamentoBean.getDataHora()));
				labelUsuario.setText(orcamentoBean.getUsuario().getCodigo());

				textValidade.setText(orcamentoBean.getValidade());

				textObservacao.setText(orcamentoBean.getObservacao());                

				String desconto = "";
				// A positive stored amount wins and switches the combo to "$". Otherwise the
				// percentage is shown with "%".
				if (orcamentoBean.getValorDesconto() != null && orcamentoBean.getValorDesconto() > 0){
					comboDesconto.setSelectedItem("$");
					desconto = Funcoes.formataDecimal(textDesconto.getMaskDecimal(), orcamentoBean.getValorDesconto().doubleValue());
				} else {
					comboDesconto.setSelectedItem("%");
					desconto = Funcoes.formataDecimal(textDesconto.getMaskDecimal(), orcamentoBean.getPercentualDesconto().doubleValue());
				}
				textDesconto.setText(desconto);

				String acrescimo = "";
				if (orcamentoBean.getValorAcrescimo() != null && orcamentoBean.getValorAcrescimo() > 0){
					comboAcrescimo.setSelectedItem("$");
					acrescimo = Funcoes.formataDecimal(textAcrescimo.getMaskDecimal(), orcamentoBean.getValorAcrescimo().doubleValue());
				} else {
					comboAcrescimo.setSelectedItem("%");
					acrescimo = Funcoes.formataDecimal(textAcrescimo.getMaskDecimal(), orcamentoBean.getPercentualAcrescimo() == null ? 0d : orcamentoBean.getPercentualAcrescimo().doubleValue());
				}
				textAcrescimo.setText(acrescimo);

				textCodigoPaciente.setText(orcamentoBean.getPaciente() != null ? String.valueOf(orcamentoBean.getPaciente().getCodigo()) : "");
				labelNomePaciente.setText(orcamentoBean.getPaciente() != null ? orcamentoBean.getPaciente().getNome() : "");

				textSolicitante.setText(orcamentoBean.getSolicitante());
				textProprietario.setText(orcamentoBean.getProprietario());
				textContato.setText(orcamentoBean.getContato());
				textFoneContato.setText(orcamentoBean.getFoneContato());

				textFone.setText(orcamentoBean.getFone());
				textEmail.setText(orcamentoBean.getEmail());

				isUtilizado = orcamentoBean.getUtilizado();

				// The payment method is shown only for filial type "A" and a code above zero.
				if (orcamentoBean.getFormaPagamento() != null && Variaveis.tipoFilialPadrao.equals("A") && orcamentoBean.getFormaPagamento().getCodigo() > 0){
					textFormaPagamento.setText(orcamentoBean.getFormaPagamento().getCodigo().toString());
					labelDescFormaPagamento.setText(orcamentoBean.getFormaPagamento().getDescricao());
				}

				// An empty or null list leaves the current taxas list in place rather than
				// clearing it.
				if (orcamentoBean.getTaxas() != null && orcamentoBean.getTaxas().size() > 0){
					taxas = orcamentoBean.getTaxas();
				}

				ArrayList<OrcamentoConvenioBean> oc = orcamentoBean.getConvenios();

				colunasConvenios = new DadosConvenios[oc.size()];
				for (int i = 0; i < oc.size(); i++) {
					OrcamentoConvenioBean b = oc.get(i);
					colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo());
				}

				// This must run after colunasConvenios is filled and before any cell is written at
				// QTDE_COLUNAS_FIXAS + i, since it builds the insurer columns those indexes point
				// to.
				mudarColunas();

				for (int i = 0; i < oc.size(); i++) {
					OrcamentoConvenioBean b = oc.get(i);
					int posicaoConvenio = QTDE_COLUNAS_FIXAS+i;

					ArrayList<OrcamentoConvenioExameBean> exames = b.getExames();
					for (OrcamentoConvenioExameBean exame : exames) {
						// These locals shadow the fields. They start from the global price
						// settings for every exam, and the insurer's own decimal places and
						// rounding replace them when that insurer enables them.
						int CASAS = ParametrosGerais.getCasasPrecoExame();
						RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

						if (!Funcoes.objectIsNull(colunasConvenios[i]) && colunasConvenios[i].getConvenioUtilizarCasasDecimais()){
							CASAS = colunasConvenios[i].getConvenioCasasPrecoExame();
							ROUND = colunasConvenios[i].getConvenioTipoArredondamentoPrecoRoundingMode();
						}

						// The column passed here is the trailing column that line 385 fills with
						// the exam/material record. Each row array holds the fixed columns, then
						// one column per insurer, then that record, which is how a row for the
						// same exam and material is found again.
						int linhaExame = achaLinhaExame(QTDE_COLUNAS_FIXAS+colunasConvenios.length, exame.getExame().getCodigo(), exame.getMaterial().getCodigo());

						// Only the price is rescaled to the insurer's places. Discount and
						// surcharge are kept at the scale they were stored with.
						ObjetoTotalExame ob = new ObjetoTotalExame(new BigDecimal(exame.getValor().toString()).setScale(CASAS, ROUND));
						ob.setCasasPrecoExame(CASAS);
						ob.setArredondamentoPrecoExame(ROUND);
						ob.setNaoPermitido(exame.getNaoPermitido());
						ob.setValorDesconto(new BigDecimal(exame.getValorDesconto().toString()));
						ob.setValorAcrescimo(new BigDecimal(exame.getValorAcrescimo().toString()));

						// An exam already shown for an earlier insurer gets this insurer's price
						// in the same row. Otherwise a new row is added with this price as its
						// only insurer cell.
						if (linhaExame > -1){
							modelo.setValueAt(ob, linhaExame, posicaoConvenio);
						} else {

							Object[] linha = new Object[QTDE_COLUNAS_FIXAS+colunasConvenios.length+1];

							linha[0] = String.valueOf(modelo.getRowCount()+1);
							linha[1] = exame.getExame().getCodigo();
							linha[2] = exame.getExame().getDescricao();
							// Overriding toString makes the material cell display its
							// abbreviation.
							MaterialColetaVO vo = new MaterialColetaVO(){
								public String toString(){
									return getAbreviatura();
								}
							};
							vo.setCodigo(exame.getMaterial().getCodigo());
							vo.setAbreviatura(exame.getMaterial().getAbreviatura());
							vo.setFilial(exame.getMaterial().getFilial());
							vo.setDescricao(exame.getMaterial().getDescricao());

							linha[3] = vo;

							// Quantity is written only for filial type "A"; otherwise index 4
							// stays null.
							if (Variaveis.tipoFilialPadrao.equals("A")){
								linha[4] = exame.getQuantidadeExame();
							}

							if (ParametrosGerais.getPrecoMetodologia()){
								linha[COLUNA_METODOLOGIA] = exame.getMetodologia();
							}

							ExameMatColetaVO exmColeta = (ExameMatColetaVO) new ExameMatColetaService().getVO(Variaveis.filialPadrao, exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString());
							linha[linha.length-1] = exmColeta;
							linha[posicaoConvenio] = ob;
							modelo.addLine(linha);
						}
					}
					calcularTotal();
				}

				// Doctor fields are loaded only for filial type "C" and when a CRM is stored.
				if (Variaveis.tipoFilialPadrao.equals("C") && !Funcoes.textoVazio(orcamentoBean.getMedicoCRM())){
					comboConselho.setSelectedItem(orcamentoBean.getMedicoConselho());
					textCodigoMedico.setText(orcamentoBean.getMedicoCRM());
					comboMedico.setSelectedItem(orcamentoBean.getMedicoUF());
					validaMedico(false);
				}

				orcamentoAprovado(orcamentoBean);

				setStatus(3);
				ScreenUtil.requisitarFoco(textCodigoExame);

			} else {
				Funcoes.mensagem(this, "Orçamento não localizado", 2);
				setStatus(1);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento:786");
		} finally{
			pesquisandoOrcamento = false;
		}
		// The snapshot is taken outside the first try, so it runs even when loading failed or the
		// bean was null. A failure here is only printed and leaves the previous snapshot.
		try {
			orcamentoOriginal = (OrcamentoBean)getBeanPreenchido(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean verificarRequisicao(boolean mostrarMensagem){

		// Once possuiRequisicao is true, no query is made. This method never sets that flag
		// itself.
		if (possuiRequisicao){
			return true;
		}

		// A quote never saved cannot be linked to a requisition.
		if (orcamentoSalvo == null){
			return false;
		}

		//
		// Verifica se orçamento já existe em alguma requisição
		//
		ArrayList<String> listaRequisicoes = new OrcamentoService().verificaOrcamentoUtilizadoLista(orcamentoSalvo);

		if (listaRequisicoes.size() > 0){

			String msg = "";
			String msgg = "";

			// Plural or singular wording follows the number of requisitions. The access check
			// changes both the article and the message shown.
			if (listaRequisicoes.size() > 1){

				if (Acesso.getAcesso(200100104L)){
					msg = "as requisições: ";
				} else {
					msg = "às requisições: ";
				}

				msgg = "\n já estão associadas";
			} else {
				if (Acesso.getAcesso(200100104L)){
					msg = "a requisiçao: ";
				} else {
					msg = "à requisiçao: ";
				}

				msgg = " já está associada";
			}

			if (mostrarMensagem){

				if (isUtilizado && Acesso.getAcesso(200100104L)){
					// ArrayList text such as "[12, 15]" becomes "12, 15".
					msg = msg + StringUtil.limpaString(listaRequisicoes.toString(), new String[]{"[", "]"})+msgg;
					Funcoes.mensagem(this, "Não é possível criar requisições e alterar o orçamento, pois "+msg+" ao orçamento.", 2);
				} else {
					msg = msg + StringUtil.limpaString(listaRequisicoes.toString(), new String[]{"[", "]"});
					Funcoes.mensagem(this, "O orçamento não poderá ser modificado, pois já está associado "+msg+".", 2);
				}
			}

			return true;

		} else {
			return false;
		}


	}

}
