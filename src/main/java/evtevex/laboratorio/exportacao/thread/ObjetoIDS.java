/*
 * Groups a branch number, a code number and a Registro.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.util.tabela.Registro;

class ObjetoIDS
{
	int filial;
	int codigo;
	Registro registro;
}
