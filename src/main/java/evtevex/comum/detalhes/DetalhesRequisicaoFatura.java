package evtevex.comum.detalhes;

import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.sql.SQLException;

/**
 * <p>Description: O objetivo desta classe é demonstrar na tela, sucintamente e de 
 * forma clara, todos os dados referentes a uma determinada requisição. Esta classe é 
 * totalmente dependente da instância da classe Registro. Desta forma, os dados exibidos 
 * ao usuário serão de acordo com a requisição que possuir esta determinada instância.
 * Seu funcionamento é auxiliado pela superclasse @see Detalhes</p>
 *
 */
public class DetalhesRequisicaoFatura extends Detalhes implements ActionListener{

	private Registro requisicao = null;

	public DetalhesRequisicaoFatura(int situacao) {
		super(situacao,GridBagConstraints.NORTH);
	}
	
	public void setRequisicao(Registro r){
		// A null argument keeps the previous requisicao; the data is still refreshed.
		if (r != null){
			requisicao = r;
		}
		atualizarDados();
	}

	@Override
	public void montaExpandido() {
		// Set before super.montaExpandido so that getMultiguias, reached through atualizarDados,
		// can still raise the height to 65 when there are more than five guias. Each expansion
		// starts again from 50.
		setPreferredSize(new Dimension(10, 50));
		super.montaExpandido();
	}

	@Override
	public void montaReduzido() {
		setPreferredSize(new Dimension(10,21));
		super.montaReduzido();
	}

	/**
	 * Public entry point so that callers outside this hierarchy can trigger the protected
	 * atualizarDados.
	 */
	public void atualizar(){
	    atualizarDados();
	}

	@Override
	protected void atualizarDados() {
		if (requisicao != null && getSituacao() != REDUZIDO){
		StringBuilder buf = new StringBuilder("<html>");
		buf.append("<table width=\"100%\" cellspacing=2 cellpadding=0>");
		buf.append("<font size=20>");
			buf.append("<tr>");
				buf.append("<td nowrap><b>M\u00e9dico:</b></td>");
				buf.append("<td width=230>").append(requisicao.getString("med_nome")).append("</td>");
				buf.append("<td nowrap><b>Dt. Requisi\u00e7\u00e3o:</b></td>");
				buf.append("<td nowrap width=80>").append(dataFormatada(requisicao, "req_data")).append("</td>");
				buf.append("<td nowrap><b>Situa\u00e7\u00e3o:</b></td>");
				buf.append("<td nowrap>").append(requisicao.getString("sit_descricao")).append("</td>");
			buf.append("</tr>");
			buf.append("<tr>");
				buf.append("<td nowrap><b>Usu\u00e1rio:</b></td>");
				buf.append("<td>").append(requisicao.getString("usr_codigo")).append("</td>");
				buf.append("<td nowrap><b>Data Fatura:</b></td>");
				buf.append("<td nowrap>").append(dataFormatada(requisicao, "req_dtfatura")).append("</td>");
				buf.append("<td nowrap><b>Deve Guia:</b></td>");
				buf.append("<td nowrap>").append(requisicao.getBoolean("req_deveguia")?"<font color='red'>Sim</font>":"N\u00e3o").append("</td>");
			buf.append("</tr>");
			buf.append("<tr>");
			buf.append("<td nowrap><b>Titular:</b></td>");
				buf.append("<td>").append(requisicao.getString("req_titular")).append("</td>");
				String data="";
				// A failure here prints the stack trace and leaves the cell empty; the validade
				// below fails silently instead.
				try { data=Funcoes.formataData(requisicao.getDate("req_dataguia")); } catch (Exception e){ e.printStackTrace(); }
				buf.append("<td nowrap><b>Data Guia:</b></td><td nowrap>").append(data).append("</td>");
				String validade="";
				try { validade=Funcoes.formataData(requisicao.getDate("req_validadeguia")); } catch (Exception e){ ; }
				buf.append("<td nowrap><b>Validade Guia:</b></td><td nowrap>").append(validade).append("</td></b>");
			buf.append("</tr>");
			buf.append("<tr>");
			    if(Funcoes.textoVazio(requisicao.getString("conveniorepasse"))){
				buf.append("<td nowrap><b>Repasse:</b></td><td>");
			    }else{
				buf.append("<td nowrap><b>Repasse:</b></td><td>").append(requisicao.getString("conveniorepasse")+" ("+requisicao.getInt("codigorepasse")+")").append("</td>");
			    }
			    buf.append("<td nowrap><b>Guia Principal:</b></td><td nowrap>").append(requisicao.getString("req_guiaprincipal")).append("</td>");
			buf.append("</tr>");
			buf.append("<tr>");
				buf.append("<td nowrap><b>Unid. Sa\u00fade:</b></td>");
				buf.append("<td width=230>").append(getDescricaoUnidadeSaude()).append("</td>");
				buf.append("<td nowrap><b>Multiguia(s):</b></td>");
				buf.append("<td colspan=3>").append(getMultiguias()).append("</td>");
			buf.append("</tr>");
		buf.append("</table></font></html>");
		setDetalhes(buf.toString());
		}else{
			limpaDados();
		}
	}

	/**
	 * Formatar e verificar quando a descricao da unidade de saude deve ser removida,
	 * ou seja, tamanhoDigitado > 30.
	 * @return String String da UND_SAUDE formatada para caber na tabela.
	 */
	private String getDescricaoUnidadeSaude(){
	    String unidadeSaude = requisicao.getString("uns_descricao");
	    // A description longer than 30 trimmed characters becomes its first 27 characters plus
	    // "...", 30 in all. A null or blank description is returned as is.
	    if (!Funcoes.textoVazio(unidadeSaude) && unidadeSaude.trim().length() > 30){
		unidadeSaude = unidadeSaude.substring(0, 27) + "...";
	    }
	    return unidadeSaude;
	}
	
	/**
	 * Formatar as datas de forma que seja exibida no padão DIA/MES/ANO.
	 * @param r Instância do registro que deve ser usado.
	 * @param campo String Coluna que se deseja usar a data.
	 * @return String Dia/Mês/Ano.
	 */
	private String dataFormatada(Registro r,String campo){
		try {
			return Funcoes.formataData(r.getDate(campo));
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Retorna todas as multiguias que estiverem amarradas à guia principal,
	 * separando-as com ",".
	 * @return String Multiguias formatadas com , para serem exibidas na tabela.
	 */
	private String getMultiguias(){
	    Integer[] guias = null;
	    try {
		// Queries the database on every refresh of the expanded panel. A SQLException is printed
		// and the cell is left empty.
		guias = RecepcaoUtil.verificaMultiGuias(requisicao.getString("fil_codigo"), requisicao.getString("req_codigo"), false);
		if (guias != null && guias.length > 5){
		    setPreferredSize(new Dimension(10,65));
		}
		repaint();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    if (guias != null && guias.length != 0){
		StringBuilder buf = new StringBuilder();
		// Null entries are skipped; for example {12, 15} is shown as "12, 15".
		for (int i=0;i<guias.length;i++){
		    Integer g = guias[i]; 
		    if (g != null){
			if (i>0){
			    buf.append(", ");
			}
			buf.append(g);
		    }
		}
		return buf.toString();
	    }
	    return "";
	}
	
	public Dimension getLabelDimension(){
	    return this.getLabelPreferredSize();
	}
}
