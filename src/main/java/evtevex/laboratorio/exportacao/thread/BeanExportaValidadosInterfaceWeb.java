/*
 * Bundles seventeen values passed in one constructor call: the parent Swing window, several codes,
 * patient name and sex, an AbstractInterfaceamento, three boolean flags, metCodigo and an exam
 * row. Nothing is computed here. The fields are package-private, so classes in this package can
 * also read or overwrite them directly.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class BeanExportaValidadosInterfaceWeb 
{
	/**
	 * Having no access modifier, this and every field below is visible to all classes in this
	 * package.
	 */
	JFrame parent;
	String fil_codigo;
	String int_codigo;
	boolean isValidarExportados;
	String req_codigo;
	String exa_codigo;
	String mco_codigo;
	String rec_codigo;
	String pac_nome;
	String pac_sexo;
	String usr_codigo;
	AbstractInterfaceamento equipamento;
	boolean permiteSalvar;
	boolean exportando;
	String metCodigo;
	/**
	 * The array is stored as given, and getExame returns that same array, so changes made through
	 * it affect this bean.
	 */
	Object[] exame;
        /**
         * Has no getter; other code reaches it only through this package-private field.
         */
        String codigo_paciente;

	/**
	 * Eleven of the seventeen parameters are Strings, many of them adjacent, so passing them out
	 * of order still compiles. Position alone decides which field each one fills.
	 */
	public BeanExportaValidadosInterfaceWeb(JFrame parent,
			String fil_codigo,
			String int_codigo,
			boolean isValidarExportados,
			String req_codigo,
			String exa_codigo,
			String mco_codigo,
			String rec_codigo,
			String pac_nome,
			String pac_sexo,
			String usr_codigo,
			AbstractInterfaceamento equipamento,
			boolean permiteSalvar,
			boolean exportando,
			String metCodigo,
			Object[] exame,
                        String codigo_paciente
			) 
	{
		this.parent = parent;
		this.fil_codigo = fil_codigo;
		this.int_codigo = int_codigo;
		this.isValidarExportados = isValidarExportados;
		this.req_codigo = req_codigo;
		this.exa_codigo = exa_codigo;
		this.mco_codigo = mco_codigo;
		this.rec_codigo = rec_codigo;
		this.pac_nome = pac_nome;
		this.pac_sexo = pac_sexo;
		this.usr_codigo = usr_codigo;
		this.equipamento = equipamento;
		this.permiteSalvar = permiteSalvar;
		this.exportando = exportando;
		this.metCodigo = metCodigo;
		this.exame = exame;
                this.codigo_paciente = codigo_paciente;
	}
	/**
	 * @return the parent
	 */
	public JFrame getParent() {
		return parent;
	}
	/**
	 * @return the fil_codigo
	 */
	public String getFil_codigo() {
		return fil_codigo;
	}
	/**
	 * @return the int_codigo
	 */
	public String getInt_codigo() {
		return int_codigo;
	}
	/**
	 * @return the isValidarExportados
	 */
	public boolean isValidarExportados() {
		return isValidarExportados;
	}
	/**
	 * @return the req_codigo
	 */
	public String getReq_codigo() {
		return req_codigo;
	}
	/**
	 * @return the exa_codigo
	 */
	public String getExa_codigo() {
		return exa_codigo;
	}
	/**
	 * @return the mco_codigo
	 */
	public String getMco_codigo() {
		return mco_codigo;
	}
	/**
	 * @return the rec_codigo
	 */
	public String getRec_codigo() {
		return rec_codigo;
	}
	/**
	 * @return the pac_nome
	 */
	public String getPac_nome() {
		return pac_nome;
	}
	/**
	 * @return the pac_sexo
	 */
	public String getPac_sexo() {
		return pac_sexo;
	}
	/**
	 * @return the usr_codigo
	 */
	public String getUsr_codigo() {
		return usr_codigo;
	}
	/**
	 * @return the equipamento
	 */
	public AbstractInterfaceamento getEquipamento() {
		return equipamento;
	}
	/**
	 * @return the permiteSalvar
	 */
	public boolean isPermiteSalvar() {
		return permiteSalvar;
	}
	/**
	 * @return the exportando
	 */
	public boolean isExportando() {
		return exportando;
	}
	/**
	 * @return the metCodigo
	 */
	public String getMetCodigo() {
		return metCodigo;
	}
	/**
	 * @return the exame
	 */
	public Object[] getExame() {
		return exame;
	}
	
	
}
