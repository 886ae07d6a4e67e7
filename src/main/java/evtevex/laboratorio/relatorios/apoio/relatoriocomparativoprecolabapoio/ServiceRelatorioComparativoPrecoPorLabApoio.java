/*
 * Carries the filter choices of the lab price comparison report and passes them to its data-access
 * object. The screen first sets the filters, then calls gerarRelatorio, which copies every filter
 * into the DAO before asking it for the rows. getModeloRelatorio reads the report template through
 * the same DAO. The class also supplies the fixed column names and the order labels that the
 * screen uses for its grid and its order combo.
 */
package evtevex.laboratorio.relatorios.apoio.relatoriocomparativoprecolabapoio;

import java.sql.SQLException;
import java.util.List;

public class ServiceRelatorioComparativoPrecoPorLabApoio {

	/**
	 * A single DAO lives as long as this service, so the filters copied into it stay there between
	 * runs until they are overwritten.
	 */
	private DaoRelatorioComparativoPrecoPorLabApoio daoRelatorio = new DaoRelatorioComparativoPrecoPorLabApoio();

	private String[] filtroFiliais, filtroLabExterno, filtroExames, filtroSetor;

	private Object filtroOrdem;

	/**
	 * Each name is a key into a result row's price map, and its position sets the grid column
	 * order. The numbered entries 1 to 5 give one slot per selected support lab.
	 */
	private final String []campos = { "codigoExame", "descricaoExame", "codigoMaterialColeta", "descricaoMaterialColeta", 
	                                  "abreviaturaMaterialColeta", "codigoFilial", "valorApoio1", "prazoApoio1", 
	                                  "valorApoio2", "prazoApoio2", "valorApoio3", "prazoApoio3", 
	                                  "valorApoio4", "prazoApoio4", "valorApoio5", "prazoApoio5", 
	                                  "descricaoApoio1","protocoloApoio1","codigoApoio1",
	                                  "descricaoApoio2","protocoloApoio2","codigoApoio2",
	                                  "descricaoApoio3","protocoloApoio3","codigoApoio3",
	                                  "descricaoApoio4","protocoloApoio4","codigoApoio4",
	                                  "descricaoApoio5","protocoloApoio5","codigoApoio5",
	                                  "laboratorioExternoPadrao" };
	/**
	 * These are the labels shown in the screen's order combo.
	 */
	private final String []ordem = {"Código","Descrição"};

	/**
	 * The filters must be set before this call. They are passed through unchanged, including null
	 * values.
	 */
	public List<Object> gerarRelatorio() throws SQLException {
		daoRelatorio.setFiltroLabExterno( this.filtroLabExterno );
		daoRelatorio.setFiltroExames( this.filtroExames );
		daoRelatorio.setFiltroFiliais( this.filtroFiliais );
		daoRelatorio.setFiltroSetor( this.filtroSetor );
		daoRelatorio.setFiltroOrdem( this.filtroOrdem );

		return daoRelatorio.gerarDados();
	}
	
	public String getModeloRelatorio() throws SQLException { return daoRelatorio.getModeloRelatorio(); }

	/**
	 * Callers receive the internal array itself, so changing an entry would change the columns for
	 * every later call.
	 */
	public String[] getCampos() {
		return campos;
	}

	public String[] getOrdem() {
		return ordem;
	}

	public String[] getFiltroFiliais() {
		return filtroFiliais;
	}

	public void setFiltroFiliais(String[] filtroFiliais) {
		this.filtroFiliais = filtroFiliais;
	}

	public String[] getFiltroLabExterno() {
		return filtroLabExterno;
	}

	public void setFiltroLabExterno(String[] filtroLabExterno) {
		this.filtroLabExterno = filtroLabExterno;
	}

	public String[] getFiltroExames() {
		return filtroExames;
	}

	public void setFiltroExames(String[] filtroExames) {
		this.filtroExames = filtroExames;
	}

	public String[] getFiltroSetor() {
		return filtroSetor;
	}

	public void setFiltroSetor(String[] filtroSetor) {
		this.filtroSetor = filtroSetor;
	}

	public Object getFiltroOrdem() {
		return filtroOrdem;
	}

	public void setFiltroOrdem(Object filtroOrdem) {
		this.filtroOrdem = filtroOrdem;
	}
	
	
}
