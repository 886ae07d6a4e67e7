package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

/**
 * Aba de prontos do Selectra Flexor: a do XN550. A repetição só marca os exames escolhidos, que o equipamento
 * recebe de novo na próxima consulta; sem a busca composta na configuração da porta, a carga é a padrão.
 */
public class AbaProntos extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550.AbaProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }
}
