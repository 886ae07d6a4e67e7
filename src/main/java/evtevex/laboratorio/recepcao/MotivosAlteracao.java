/*
 * Lists the change reasons of one request in a read-only grid, with only a Fechar button. The
 * owner sets the branch code and the request code; each setter reloads the grid, and rows are
 * loaded only once both codes are non-empty, so the second setter call is the one that first fills
 * it. Rows come from MotivosAlteracaoService as reason, description, date and user.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.recepcao.MotivosAlteracaoVO;
import evtevex.service.recepcao.MotivosAlteracaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Mostra os motivos de alteração de uma requisição
 * 
 */
public class MotivosAlteracao extends AbstractDialogoOKCancelar {

	private JTable tableMotivos;
	private ModeloGridTable modeloMotivos;

	/**
	 * Static prefix of the window title, completed by setCodigoRequisicao, for example "Requisição
	 * " plus "4521" gives "Requisição 4521".
	 */
	private static String titulo = "Requisição ";
	private String codigoFilial;
	private String codigoRequisicao;

	private static String[] colunasModeloMotivos = { "Motivo", "Descrição", "Data", "Usuário" };
	private static int[] tamanhoColunasModeloMotivos = { 0, 0, 120, 90 };

	public static MotivosAlteracao novaInstancia(Object owner) {
		// An owner that is not a Dialog is cast to Frame, so any other owner type throws
		// ClassCastException.
		if (owner instanceof Dialog) {
			return new MotivosAlteracao((Dialog) owner, titulo);
		}

		return new MotivosAlteracao((Frame) owner, titulo);
	}

	public MotivosAlteracao(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	public MotivosAlteracao(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	private void montaTela() {
		this.setSize(new Dimension(700, 350));
		this.setLocationRelativeTo(this.getParent());
		this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());

		this.getBotaoOK().setVisible(false);
		this.getBotaoCancelar().setText("Fechar");

		JPanel panelCentral = this.getPanelCentral();
		panelCentral.setLayout(new BorderLayout());

		this.modeloMotivos = new ModeloGridTable(colunasModeloMotivos);
		this.tableMotivos = ComponenteFactory.novoJTable(this.modeloMotivos);
		this.modeloMotivos.setColumnSize(tamanhoColunasModeloMotivos, this.tableMotivos);
		JScrollPane scrollMotivos = new JScrollPane(this.tableMotivos);

		panelCentral.add(scrollMotivos, BorderLayout.CENTER);
	}

	/**
	 * carrega os registros
	 */
	private void carregaRegistros() {
		if (!Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(codigoRequisicao)) {
			// The grid is cleared before the query, so on a SQLException the array stays empty,
			// the error is shown, and the grid ends up with no rows instead of stale ones.
			this.modeloMotivos.clear();

			MotivosAlteracaoVO[] motivosAlteracaoVO = new MotivosAlteracaoVO[0];

			try {
				motivosAlteracaoVO = new MotivosAlteracaoService().buscarMotivos(codigoFilial, codigoRequisicao);
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados dos motivos.\n" + e.getMessage(),
						e.getStackTrace());
			}

			for (MotivosAlteracaoVO maVO : motivosAlteracaoVO) {
				this.modeloMotivos.addLine(new Object[] { maVO.getMotivo(), maVO.getDescricaoMotivo(),
						Funcoes.formataData("dd/MM/yyyy HH:mm", maVO.getDataHoraAlteracao()),
						maVO.getCodigoUsuario() });
			}
		}
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
		carregaRegistros();
	}

	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
		// Uses String.concat, which throws NullPointerException for a null code, so null must not
		// be passed here.
		this.setTitle(titulo.concat(codigoRequisicao));
		carregaRegistros();
	}
}
