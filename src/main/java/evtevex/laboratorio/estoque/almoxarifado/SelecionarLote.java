package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.service.estoque.MaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Componente para escolher um lote de um material, apresentado em forma de
 * dialog
 */
class SelecionarLote extends AbstractDialogoOKCancelar {
	private ModeloGridTable modelo		= new ModeloGridTable(new String[] {"Lote", "Data", "Validade", "Qtde"});
	private JTable			table		= new JTable(modelo);
	private JScrollPane		scroll		= new JScrollPane(table);

	public SelecionarLote(Frame pai) {
		super(pai, "Selecionar lote");
		this.montaTela();
	}

	/**
	 * Monta a tela
	 */
	private void montaTela() {
		this.setModal(true);
		this.setSize(new Dimension(360, 400));

		this.getPanelCentral().setLayout(new BorderLayout());
		this.getPanelCentral().add(this.scroll, BorderLayout.CENTER);

		if (this.modelo.getRowCount() > 0) {
			this.table.setRowSelectionInterval(0, 0);
			ScreenUtil.requisitarFoco(this.table);
		}
	}

	// //////////////////////////////////////////////////////
	// Acoes orginadas pela interface do usuario
	// //////////////////////////////////////////////////////
	/**
	 * Atualiza o conteudo do dialog
	 * 
	 * @param material
	 *            - de acordo com este codigo de material
	 */
	public void setMaterial(String filial, String material) {
		// limpa a tabela
		this.modelo.clear();

		try {
			MaterialBean mat = (MaterialBean) new MaterialService().getAtivo(filial, material, null, null, true, false);
			if (mat != null && mat.getLotes() != null) {
				for (MaterialLoteBean b : mat.getLotes()) {
					this.modelo.addLine(new String[] {b.getLote(), Funcoes.formataData(b.getDataHoraCriacao()),
							Funcoes.formataData(b.getValidadeLote()), Funcoes.formataDecimal(b.getQuantidade().doubleValue())});
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	protected boolean acaoOk() {
		if (this.modelo.getRowCount() > 0 && this.table.getSelectedRow() < 0) {
			Funcoes.mensagem(this, "Nenhum lote foi selecionado", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		return super.acaoOk();
	}

	// //////////////////////////////////////////////////////
	// Getters
	// //////////////////////////////////////////////////////
	/**
	 * Retorna o codigo do lote selecionado na tabela
	 * 
	 * @return codigo ou string vazia caso nenhum lote foi selecionado
	 */
	public String getCodigoLoteSelecionado() {
		if (this.modelo.getRowCount() > 0 && this.table.getSelectedRow() > -1) {
			return this.modelo.getValueAt(this.table.getSelectedRow(), 0).toString();
		}

		return "";
	}

	/**
	 * Retorna a data de criacao do lote selecionado pelo usuario
	 * 
	 * @return data ou null caso nada tenha sido selecionado
	 */
	public Date getDataLoteSelecionado() {
		if (this.modelo.getRowCount() > 0 && this.table.getSelectedRow() > -1) {
			String tmp = this.modelo.getValueAt(this.table.getSelectedRow(), 1).toString();
			if (Funcoes.verificaData(tmp)) {
				return Funcoes.stringToDate(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Retorna a data de validade do lote selecionado
	 * 
	 * @return data ou null caso nada tenha sido selecionado
	 */
	public Date getValidadeLoteSelecionado() {
		if (this.modelo.getRowCount() > 0 && this.table.getSelectedRow() > -1) {
			String tmp = this.modelo.getValueAt(this.table.getSelectedRow(), 2).toString();
			if (Funcoes.verificaData(tmp)) {
				return Funcoes.stringToDate(tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
