/*
 * Plain field holder that ties an exam to its branch, layout, method and age range, plus page and
 * order values.
 */
package evtevex.laboratorio.configuracao;

class ExameImpressao
{
	String fil_codigo;
	String exa_codigo;
	String mco_codigo;
	String lay_codigo;
	String ela_idadeini;
	String ela_idadefim;
	String ela_idadeinitipo;
	String ela_idadefimtipo;
	String met_codigo;
	String mco_descricao;
	String met_descricao;
	String elm_formato;
	String exa_descricao;
	String lay_descricao;
	int emc_pagina;
	int emc_ordem;
}
