package com.lanronia.common.datasource.core.model.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;

import java.util.List;

/**
 * A node of the explorer's tree: a group (server folder) or a datasource.
 */
public interface IETDatasourceNode {

	public void addChild(IETDatasourceNode child);

	public void setParent(IETDatasourceNode parent);

	public IETDatasourceNode getParent();

	public List<IETDatasourceNode> getChildren();

	public String getName();

	/**
	 * @return the server folder of a group, the datasource of a datasource node
	 */
	public Object getElement();

	public ETDatasourceEnum getType();

	public ETImageEnum getImage();
}
