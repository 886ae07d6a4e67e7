package evtevex.comum.detalhes;

import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.awt.Dimension;
import java.awt.event.ActionListener;

/**
 * <p>Description: O objetivo desta classe é demonstrar na tela, sucintamente e de 
 * forma clara, todos os dados referentes a uma determinada requisição. Esta classe é 
 * totalmente dependente da instância da classe Registro. Desta forma, os dados exibidos 
 * ao usuário serão de acordo com a requisição que possuir esta determinada instância.
 * Seu funcionamento é auxiliado pela superclasse @see Detalhes</p>
 *
 */
public class DetalhesRequisicao extends Detalhes implements ActionListener{

	private Registro requisicao = null;

	public DetalhesRequisicao(int situacao) {
		super(situacao);
	}
	
	public void setRequisicao(Registro r){
		// A null argument keeps the previous requisicao, so the panel cannot be cleared this way.
		// The data is still refreshed.
		if (r != null){
			requisicao = r;
		}
		atualizarDados();
	}

	@Override
	public void montaExpandido() {
		// The height is set before the superclass refresh: 60 when expanded, 21 when reduced,
		// which leaves room only for the header line.
		setPreferredSize(new Dimension(10, 60));
		super.montaExpandido();
	}

	@Override
	public void montaReduzido() {
		setPreferredSize(new Dimension(10,21));
		super.montaReduzido();
	}

	@Override
	protected void atualizarDados() {
		// Nothing is built while reduced or before a requisicao is set; the label then shows only
		// the default header.
		if (requisicao != null && getSituacao() != REDUZIDO){
		StringBuilder buf = new StringBuilder("<html>");
		buf.append("<font size=2>");
		buf.append("<table width='600'>");
			buf.append("<tr>");
				buf.append("<td>M&eacute;dico:</td>");
				buf.append("<td width='65%'>").append(requisicao.getString("med_nome")).append("</td>");
				buf.append("<td>Data requisi&ccedil;&atilde;o:</td>");
				buf.append("<td>").append(dataFormatada(requisicao, "req_data")).append("</td>");
			buf.append("</tr>");
			buf.append("<tr>");
				buf.append("<td>Situa&ccedil;&atilde;o:</td>");
				buf.append("<td>").append(requisicao.getString("sit_descricao")).append("</td>");
				buf.append("<td>Data fatura:</td>");
				buf.append("<td>").append(dataFormatada(requisicao, "req_dtfatura")).append("</td>");
			buf.append("</tr>");
			buf.append("<tr>");
				buf.append("<td>Usu&aacute;rio:</td>");
				buf.append("<td>").append(requisicao.getString("usr_codigo")).append("</td>");
				buf.append("<td>Deve guia:</td>");
				buf.append("<td>").append(requisicao.getBoolean("req_deveguia")?"<font color='red'>Sim</font>":"N&atilde;o").append("</td>");
			buf.append("</tr>");
			buf.append("<tr>");
				buf.append("<td>Titular:</td>");
				buf.append("<td colspan='3'>").append(requisicao.getString("req_titular")).append("</td>");
			buf.append("</tr>");
		buf.append("</table></font></html>");
		setDetalhes(buf.toString());
		}else{
			limpaDados();
		}
	}
	
	/**
	 * Formatar as datas de forma que seja exibida no padão DIA/MES/ANO.
	 * @param r Instância do registro que deve ser usado.
	 * @param campo String Coluna que se deseja usar a data.
	 * @return String Dia/Mês/Ano.
	 */
	private String dataFormatada(Registro r,String campo){
		// Any exception while reading or formatting the date yields an empty cell instead of
		// stopping the whole table.
		try {
			return Funcoes.formataData(r.getDate(campo));
		} catch (Exception e) {
			return "";
		}
	}
}
