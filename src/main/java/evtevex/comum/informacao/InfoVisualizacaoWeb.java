/*
 * Lists the recorded web accesses to one request, one line per access in time order, showing when
 * the request was viewed and by whom. The dialog is built empty, and carregarDados fills the list
 * afterwards and reports whether any access exists. The caller can use that result to decide
 * whether to show the dialog at all. Access types other than MEDICO are turned into labels by
 * getTipoAcesso, and the wording depends on the filial's base type.
 */
package evtevex.comum.informacao;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class InfoVisualizacaoWeb extends AbstractDialogoOKCancelar {
	private List lista = new List();

	/**
	 * A Frame owner selects the Frame constructor; anything else is cast to Dialog.
	 */
	public static InfoVisualizacaoWeb novaInstancia(Object pai) {
		if (pai instanceof Frame)
			return new InfoVisualizacaoWeb((Frame) pai);
		return new InfoVisualizacaoWeb((Dialog) pai);
	}

	public InfoVisualizacaoWeb(Dialog pai) {
		super(pai, "Visualiza\u00e7\u00e3o Web");
		montaTela();
	}

	public InfoVisualizacaoWeb(Frame pai) {
		super(pai, "Visualiza\u00e7\u00e3o Web");
		montaTela();
	}

	private void montaTela() {
		getBotaoOK().setVisible(false);
		getBotaoCancelar().setText("Fechar");
		getBotaoCancelar().setMnemonic('F');
		setSize(new Dimension(300, 380));
		setResizable(false);
		setLocationRelativeTo(getParent());

		setLayout(new BorderLayout());
		add(getPanelCentral().add(lista), BorderLayout.CENTER);
		add(getPanelBotoesDireita(), BorderLayout.SOUTH);
	}

	/**
	 * Returns true as soon as at least one access row has been read. If an exception occurs after
	 * some rows, the error is shown and the value still reflects those rows.
	 */
	public boolean carregarDados(String codigoFilial, String codigoRequisicao) {
		boolean possuiAcesso = false;
		try {
			// Carrega os acessos registrados para a requisição, em ordem cronológica.
			StringBuilder buf = new StringBuilder();
			buf.append("select rvi_datahora, rvi_tipoacesso, rvi_acessado ");
			buf.append(" from requisicaovisualizada where fil_codigo = ?");
			buf.append(" and req_codigo = ?");
			buf.append(" order by rvi_datahora");

			Statement st = Conexao.getStatement();
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			ps.setString(1, codigoFilial);
			ps.setString(2, codigoRequisicao);
			ResultSet rs = ps.executeQuery();
			// The filial is looked up once per load because getTipoAcesso needs its base type to
			// word the labels.
			FilialVOAux filial = new FilialService().buscaFilial(codigoFilial);

			// Clearing the list first keeps repeated loads from stacking duplicate lines.
			lista.removeAll();
			lista.setFont(getFont());
			while (rs.next()) {
				possuiAcesso = true;
				StringBuilder b = new StringBuilder();
				b.append(Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("rvi_datahora")));
				b.append(" por ");
				// A MEDICO access shows the accessor's name stored in rvi_acessado; every other
				// type shows a label instead.
				if (rs.getInt("rvi_tipoacesso") == TiposBaseWeb.MEDICO.getCodigo())
					b.append(rs.getString("rvi_acessado"));
				else {
					b.append(getTipoAcesso(TiposBaseWeb.getTipo(rs.getInt("rvi_tipoacesso")), filial));
				}
				lista.add(b.toString());				
			}
			// The list's parent gets its current font in bold, keeping its name and size.
			lista.getParent().setFont(new Font (lista.getParent().getFont().getName(), Font.BOLD, lista.getParent().getFont().getSize()));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "InfoVisualizacaoWeb");
		}
		return possuiAcesso;
	}
	
	/**
	 * A base type of "A" swaps the labels. For example, PACIENTE gives "Empresa" instead of
	 * "Paciente", and MEDICO gives "Coletador" instead of "Médico". Any other type uses its own
	 * description.
	 */
	private String getTipoAcesso(final TiposBaseWeb tiposBaseWeb, FilialVOAux filial) throws Exception {		
		String tipoAcesso = "";
		switch (tiposBaseWeb) {
		case PACIENTE:
			tipoAcesso = filial.getTipoBase().equals("A") ? "Empresa" : "Paciente";  
			break;
		case MEDICO:
			tipoAcesso = filial.getTipoBase().equals("A") ? "Coletador" : "M\u00E9dico";
			break;
		default:
			tipoAcesso = tiposBaseWeb.getDescricao();
		}
		
		return tipoAcesso;
	}
	
}
