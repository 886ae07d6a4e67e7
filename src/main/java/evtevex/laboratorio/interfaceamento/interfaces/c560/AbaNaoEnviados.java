package evtevex.laboratorio.interfaceamento.interfaces.c560;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

/**
 * Aba de exames não enviados do C560: a mesma do BS400 (linhas com ier_situacao 0, agrupadas por
 * requisição ou multiguia).
 */
public class AbaNaoEnviados extends evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados {

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }
}
